/*
 * Represents the array's single VvolVmFolder as one resource. Discovery always returns exactly one
 * key, and the name and active object come straight from the tree without reading the resource
 * key. No metrics are produced.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.VvolVmFolder;

import java.util.Collection;

import javax.annotation.Nullable;

public class VvolVmFolderRest2XCollector extends Collector {

    @Override
    public String getResourceKind() {
        return "VvolVmFolder";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree data) {
        String arrayId = data.getFlashArrayAttributes().getId();
        Collection<ResourceKey> vVolVmFolders = Lists.newArrayList();
        VvolVmFolder vvolVmFolder = data.getVvolVmFolder();
        // getVvolVmFolder() must not be null here, or discovery throws a NullPointerException.
        vVolVmFolders.add(vvolVmFolder.toResourceKey(arrayId));
        return vVolVmFolders;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree data) {
        // Returns null rather than an empty collection.
        return null;
    }

    @Override
    protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree data) {
        // The resource key is ignored because the tree holds only one such folder.
        return data.getVvolVmFolder().getName();
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree data) {
        return data.getVvolVmFolder();
    }
}
