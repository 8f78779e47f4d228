package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.ProtectionFolderResourceKeyBuilder;

/**
 * The array's "Protection" folder; it groups its objects under one resource and has no data of its
 * own.
 */
public class ProtectionFolder extends PureObject {

    private final String name;

    public ProtectionFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // Keyed by folder name within the array id, so each array gets its own folder resource.
        return new ProtectionFolderResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
