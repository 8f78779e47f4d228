/*
 * Registers the file systems of a FlashArray as resources without collecting any metrics for them.
 * Discovery and lookups all work on the tree's file system map, which is keyed by the name
 * FileSystemResourceKeyBuilder reads from a resource key.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.external.Rest2xClient;
import com.ralrara.vrops.adapter.helper.FileSystemResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.FileSystem;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * FlashArrayFileSystemRest2XCollector implements the FileSystem collector; it collects no metrics.
 */

public class FlashArrayFileSystemRest2XCollector extends Collector {

    private final Logger logger;
    private final Rest2xClient rest2xClient;

    public FlashArrayFileSystemRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    @Override
    public String getResourceKind() {
        return "FileSystem";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree arrayTree) {
        String arrayId = arrayTree.getFlashArrayAttributes().getId();

        Collection<ResourceKey> fileSystems = Lists.newArrayList();

        // Each file system becomes one key built with the array id; an empty map gives an empty
        // list.
        for (FileSystem fileSystem : arrayTree.getFileSystems().values()) {
            fileSystems.add(fileSystem.toResourceKey(arrayId));
        }

        return fileSystems;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree arrayTree) {
        // For every key the result is null, not an empty collection.
        return null;
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree arrayTree) {
        String name = FileSystemResourceKeyBuilder.getName(resource);
        // Null when the name read from the key is no longer in the map, and otherwise that same
        // name.
        return arrayTree.getFileSystems().containsKey(name) ? name : null;
    }

    @Override
    @Nullable
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree arrayTree) {
        String name = FileSystemResourceKeyBuilder.getName(resource);
        // Null for a file system that has left the tree.
        return arrayTree.getFileSystems().get(name);
    }


}
