/*
 * Builds and reads back resource keys of kind Snapshot, identified by a serial and an array id
 * instead of a name. It fills its own identifier list rather than using the base class's
 * name-based helper, but keeps the same checks, order and error style. Callers set both values and
 * then call the inherited build().
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SnapshotResourceKeyBuilder extends ResourceKeyBuilder {
    public static final String ADAPTER_KIND = "RalraRaAdapter";
    public static final String RESOURCE_KIND = "Snapshot";

    /**
     * Null until withSerial is called; build() fails while it stays null.
     */
    private String serial;
    private String arrayId;

    public SnapshotResourceKeyBuilder(String resourceName) {
        super(resourceName);
    }

    public SnapshotResourceKeyBuilder withSerial(String serial) {
        this.serial = serial;
        return this;
    }

    public SnapshotResourceKeyBuilder withArrayId(String arrayId) {
        this.arrayId = arrayId;
        return this;
    }

    @Override
    protected Collection<ResourceIdentifierConfig> getIdentifiers() {
        List<ResourceIdentifierConfig> identifiers = new ArrayList<>();
        // Serial is checked first, so a key missing both values reports "Serial is a required
        // field."; success yields two entries, Serial then ArrayId.
        if (serial != null) {
            identifiers.add(new ResourceIdentifierConfig("Serial", serial, true));
            if (arrayId != null) {
                identifiers.add(new ResourceIdentifierConfig("ArrayId", arrayId, true));
            } else {
                throw new RuntimeException("ArrayId is a required field.");
            }
        } else {
            throw new RuntimeException("Serial is a required field.");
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

    public static String getSerial(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "Serial");
    }

    public static String getArrayId(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "ArrayId");
    }
}
