package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.VvolVmFolderResourceKeyBuilder;

/**
 * The array's "vVol VMs" folder; it groups its objects under one resource and has no data of its
 * own.
 */
public class VvolVmFolder extends PureObject {

    private final String name;

    public VvolVmFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // Keyed by folder name within the array id, so each array gets its own folder resource.
        return new VvolVmFolderResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
