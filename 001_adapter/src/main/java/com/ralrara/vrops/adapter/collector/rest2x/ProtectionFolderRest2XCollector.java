/*
 * Represents the array's single protection folder as one resource. Discovery always returns
 * exactly one key, and the name and active object come straight from the tree without reading the
 * resource key. No metrics are produced for it.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.ProtectionFolder;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.Collection;

import javax.annotation.Nullable;

public class ProtectionFolderRest2XCollector extends Collector {

    @Override
    public String getResourceKind() {
        return "ProtectionFolder";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree data) {
        String arrayId = data.getFlashArrayAttributes().getId();
        Collection<ResourceKey> protectionFolders = Lists.newArrayList();
        ProtectionFolder protectionFolder = data.getProtectionFolder();
        // getProtectionFolder() must not be null here, or discovery throws a NullPointerException.
        protectionFolders.add(protectionFolder.toResourceKey(arrayId));
        return protectionFolders;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree data) {
        // Returns null rather than an empty collection.
        return null;
    }

    @Override
    protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree data) {
        // The resource key is ignored because the tree holds only one protection folder.
        return data.getProtectionFolder().getName();
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree data) {
        return data.getProtectionFolder();
    }
}
