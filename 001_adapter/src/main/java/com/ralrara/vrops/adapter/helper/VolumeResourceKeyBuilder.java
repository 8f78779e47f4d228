/*
 * Builds the resource key for a storage volume from a resource name plus two identifiers, serial
 * and array id, set through the fluent with-methods. Both must be set before the identifiers are
 * requested. The static getters read the same two identifiers back out of an existing key.
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VolumeResourceKeyBuilder extends ResourceKeyBuilder {
    public static final String ADAPTER_KIND = "RalraRaAdapter";
    public static final String RESOURCE_KIND = "Volume";

    private String serial;
    private String arrayId;

    public VolumeResourceKeyBuilder(String resourceName) {
        super(resourceName);
    }

    public VolumeResourceKeyBuilder withSerial(String serial) {
        this.serial = serial;
        return this;
    }

    public VolumeResourceKeyBuilder withArrayId(String arrayId) {
        this.arrayId = arrayId;
        return this;
    }

    /**
     * Returns Serial first, then ArrayId, in a new list on every call. A missing serial throws
     * before the array id is checked, so with neither set the message names Serial.
     */
    @Override
    protected Collection<ResourceIdentifierConfig> getIdentifiers() {
        List<ResourceIdentifierConfig> identifiers = new ArrayList<>();
        if (serial != null) {
            identifiers.add(new ResourceIdentifierConfig("Serial", serial, true));
        } else {
            throw new RuntimeException("Serial is a required field.");
        }
        if (arrayId != null) {
            identifiers.add(new ResourceIdentifierConfig("ArrayId", arrayId, true));
        } else {
            throw new RuntimeException("ArrayId is a required field.");
        }

        return identifiers;
    }

    @Override
    protected String getResourceKind() {
        return RESOURCE_KIND;
    }

    @Override
    protected String getAdapterKind() {
        return ADAPTER_KIND;
    }

    /**
     * The literal must match the one used in getIdentifiers, or the lookup cannot find the value.
     */
    public static String getSerial(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "Serial");
    }

    public static String getArrayId(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "ArrayId");
    }
}
