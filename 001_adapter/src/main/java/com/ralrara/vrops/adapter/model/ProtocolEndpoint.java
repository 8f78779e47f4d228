/*
 * Holds a protocol endpoint's name, serial, size, creation time and source as strings set from the
 * array's data, and builds its resource key from the name and the array id passed in.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.ProtocolEndpointResourceKeyBuilder;

/**
 * A protocol endpoint volume, parent of the virtual volumes bound through it. The values are kept
 * as strings, as they are reported as properties.
 */
public class ProtocolEndpoint extends PureObject {

    private String name;

    /**
     * The serial is kept but is not part of the key, unlike volumes and snapshots, which key on
     * serial.
     */
    private String serial;

    private String size;

    private String created;

    private String source;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The name serves as both the resource name and the Name identifier, so a renamed endpoint
        // gets a different key.
        return new ProtocolEndpointResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
