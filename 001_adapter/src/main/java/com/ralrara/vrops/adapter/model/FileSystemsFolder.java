package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.FileSystemsFolderResourceKeyBuilder;

/**
 * The array's "File Systems" folder; it groups its objects under one resource and has no data of its
 * own.
 */
public class FileSystemsFolder extends PureObject {

    private final String name;

    public FileSystemsFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // Keyed by folder name within the array id, so folders of the same name on two arrays get
        // distinct keys.
        return new FileSystemsFolderResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
