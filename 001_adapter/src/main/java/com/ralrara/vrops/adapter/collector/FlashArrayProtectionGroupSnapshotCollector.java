/*
 * Reports protection-group snapshots straight from the FlashArrayTree with no REST access.
 * Discovery yields one ResourceKey per snapshot entry, tagged with the array id, and metric
 * collection emits only the snapshot's name. The name taken from a key selects an entry of the
 * snapshots map. Each ProtectionGroupAndSnapshot entry wraps the snapshot object, and it is that
 * object's own name that gets reported and returned as the resource name.
 */
package com.ralrara.vrops.adapter.collector;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.ProtectionGroupSnapshotResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.ProtectionGroupAndSnapshot;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;

public class FlashArrayProtectionGroupSnapshotCollector extends Collector {
    private final Logger logger;

    public FlashArrayProtectionGroupSnapshotCollector(Logger logger) {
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

    /**
     * Looks the entry up directly in the tree rather than through getActivePureObject; a missing
     * entry returns an empty list without any log line.
     */
    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        long startTime = System.currentTimeMillis();
        Collection<MetricData> metrics = new ArrayList<>();

        String name = ProtectionGroupSnapshotResourceKeyBuilder.getName(resource);

        ProtectionGroupAndSnapshot protectionGroupSnapshot = tree.getProtectionGroupSnapshots().get(name);

        if (protectionGroupSnapshot != null) {
            String protectionGroupSnapshotName = protectionGroupSnapshot.getProtectionGroupSnapshot().getName();
            // startTime is the timestamp of the only metric this collector emits.
            CollectorHelper.addIfNotNull(metrics, () ->
                    new MetricData(new MetricKey(true, "Details|Name"), startTime, protectionGroupSnapshotName)
            );

            // The start message is logged after the metric has been added, and only for an
            // existing snapshot.
            logger.debug(String.format("FlashArraySnapshotCollector[%s] start metrics collection", protectionGroupSnapshotName));
        }

        return metrics;
    }

    /**
     * Returns the wrapped snapshot's own name rather than the name taken from the key, and returns
     * null when the key has no entry.
     */
    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        String name = ProtectionGroupSnapshotResourceKeyBuilder.getName(resource);
        ProtectionGroupAndSnapshot protectionGroupSnapshot = tree.getProtectionGroupSnapshots().get(name);

        return protectionGroupSnapshot == null ? null : protectionGroupSnapshot.getProtectionGroupSnapshot().getName();
    }

    /**
     * Performs the same lookup as getMetricsImpl and getNameImpl, and returns null when the entry
     * is absent.
     */
    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String name = ProtectionGroupSnapshotResourceKeyBuilder.getName(resource);
        return tree.getProtectionGroupSnapshots().get(name);
    }

}
