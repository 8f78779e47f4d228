/*
 * Reports the tree's file-systems folder as the single resource of its kind. Its name and active
 * object come straight from the tree without looking at the key, so every key of this kind
 * resolves to the same folder.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.model.FileSystemsFolder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * One FileSystemsFolder resource per array, with no metrics of its own.
 */
public class FileSystemsFolderRest2XCollector extends Collector {

    @Override
    public String getResourceKind() {
        return "FileSystemsFolder";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree data) {
        String arrayId = data.getFlashArrayAttributes().getId();
        Collection<ResourceKey> fileSystemsFolders = Lists.newArrayList();
        FileSystemsFolder fileSystemsFolder = data.getFileSystemsFolder();
        // The folder is dereferenced without a null check. The factory creates this collector only
        // from REST API 2.7 on, when the tree holds file systems.
        fileSystemsFolders.add(fileSystemsFolder.toResourceKey(arrayId));
        return fileSystemsFolders;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree data) {
        // Null is the base class's way of saying that the resource has no metrics.
        return null;
    }

    @Override
    protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree data) {
        return data.getFileSystemsFolder().getName();
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree data) {
        return data.getFileSystemsFolder();
    }
}
