/*
 * Holds one offload target's name, protocol and status as set from the array's data, and turns the
 * name into the target's resource key, scoped by the array id passed in.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.OffloadTargetResourceKeyBuilder;

/**
 * An offload target of the array; the protocol ("nfs", "s3" or "azure") selects which space
 * figures its collector reads.
 */
public class OffloadTarget extends PureObject {

    private String protocol;

    private String name;

    private String status;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The key rests on the name alone: it is both the builder's resource name and the Name
        // identifier, so renaming a target gives it a different key.
        return new OffloadTargetResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
