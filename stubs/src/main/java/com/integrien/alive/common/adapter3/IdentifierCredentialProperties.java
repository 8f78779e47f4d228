// Stand-in for the host monitoring platform's SDK: reads an adapter instance's identifiers and credential.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;
import com.vmware.vrops.logging.AdapterLoggerFactory;

/**
 * Reads the identifiers and credential fields of a resource; an absent one reads as null.
 */
public class IdentifierCredentialProperties {
    private final ResourceConfig resource;

    public IdentifierCredentialProperties(AdapterLoggerFactory adapterLoggerFactory, ResourceConfig resource) {
        this.resource = resource;
    }

    public String getIdentifier(String key) {
        for (ResourceIdentifierConfig identifier : resource.getResourceIdentifiers()) {
            if (identifier.getKey().equals(key)) {
                return identifier.getValue();
            }
        }
        return null;
    }

    /** Throws NumberFormatException when the identifier is absent or not a number. */
    public int getIntIdentifier(String key) {
        return Integer.parseInt(getIdentifier(key));
    }

    /** The default when the identifier is absent or empty. */
    public int getIntIdentifier(String key, int defaultValue) {
        String value = getIdentifier(key);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    public String getCredential(String field) {
        return resource.getResourceCredential() == null ? null : resource.getResourceCredential().getFieldValue(field);
    }
}
