/*
 * Exposes protection-group snapshots from a FlashArrayTree as monitoring resources, one key per
 * entry in the tree's snapshot map. For each resource it re-reads the map by the name taken from
 * the key and reports the snapshot's name as a detail metric. When the entry is gone, it reports
 * nothing.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.ProtectionGroupSnapshotResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.ProtectionGroupAndSnapshot;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;

public class FlashArrayProtectionGroupSnapshotRest2XCollector extends Collector {
    private final Logger logger;

    public FlashArrayProtectionGroupSnapshotRest2XCollector(Logger logger) {
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        return "ProtectionGroupSnapshot";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        String arrayId = tree.getFlashArrayAttributes().getId();

        Collection<ResourceKey> protectionGroupSnapshots = Lists.newArrayList();
        for (ProtectionGroupAndSnapshot snapshot : tree.getProtectionGroupSnapshots().values()) {
            protectionGroupSnapshots.add(snapshot.toResourceKey(arrayId));
        }
        return protectionGroupSnapshots;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        // Used both as the metric timestamp and as the reference time for this collection.
        long startTime = System.currentTimeMillis();
        Collection<MetricData> metrics = new ArrayList<>();
        String name = ProtectionGroupSnapshotResourceKeyBuilder.getName(resource);
        // Null when the snapshot has disappeared from the tree since discovery; the method then
        // returns an empty collection.
        final ProtectionGroupAndSnapshot protectionGroupSnapshot = tree.getProtectionGroupSnapshots().get(name);
        if (protectionGroupSnapshot != null) {
            // The reported name comes from the inner snapshot object, not from the key-derived
            // lookup name.
            String protectionGroupSnapshotName = protectionGroupSnapshot.getProtectionGroupSnapshot().getName();
            // The supplier builds the metric lazily for CollectorHelper.addIfNotNull.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|Name"), startTime, protectionGroupSnapshotName));
            logger.debug(String.format("FlashArraySnapshotCollector[%s] start metrics collection", protectionGroupSnapshotName));
        }
        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        String name = ProtectionGroupSnapshotResourceKeyBuilder.getName(resource);
        final ProtectionGroupAndSnapshot protectionGroupSnapshot = tree.getProtectionGroupSnapshots().get(name);
        // Null when the entry is missing; otherwise the inner snapshot's own name, which need not
        // equal the lookup name.
        return protectionGroupSnapshot == null ? null : protectionGroupSnapshot.getProtectionGroupSnapshot().getName();
    }

    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String name = ProtectionGroupSnapshotResourceKeyBuilder.getName(resource);
        // Returns the map entry itself, a ProtectionGroupAndSnapshot, or null when the name is not
        // in the tree.
        return tree.getProtectionGroupSnapshots().get(name);
    }
}
