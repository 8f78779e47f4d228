package com.ralrara.vrops.adapter.model.rest2x;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.DirectorySnapshotResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.PureObject;

/**
 * A snapshot of a managed directory. source names the directory and policy the snapshot policy
 * that took it; created and time_remaining are in milliseconds.
 */
public class DirectorySnapshot extends PureObject {
    /**
     * Public fields, null by default, so a field the array leaves out stays null rather than zero
     * or false.
     */
    public Long created = null;
    public Boolean destroyed = null;
    public String name = null;
    public FixedReference policy = null;
    public FixedReference source = null;
    public Long time_remaining = null;

    public String getName() {
        return name;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // Keyed by snapshot name within the array id.
        return new DirectorySnapshotResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
