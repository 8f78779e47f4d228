// Stand-in for the host monitoring platform's SDK: an adapter's describe file.
package com.integrien.alive.common.adapter3.describe;

import org.w3c.dom.Document;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;

/**
 * The parsed describe XML of an adapter. Its root element's "key" attribute is the adapter kind.
 */
public class AdapterDescribe {
    private final Document document;

    private AdapterDescribe(Document document) {
        this.document = document;
    }

    /** Reads the describe file at path; null when it is missing or not XML. */
    public static AdapterDescribe make(String path) {
        try {
            return new AdapterDescribe(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)));
        } catch (Exception e) {
            return null;
        }
    }

    public String getAdapterKind() {
        return document.getDocumentElement().getAttribute("key");
    }
}
