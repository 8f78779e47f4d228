/*
 * Turns remote protection groups in a FlashArrayTree into monitoring resources and collects their
 * replication metrics. Discovery creates one key per entry in the tree's remote-protection-group
 * map, built with the array id. Collection resolves the key's name back to a group and reads its
 * replication status list. It sums transferred data and progress across that list. It also reports
 * the group's volumes and source as replication properties. Every metric for one group carries a
 * single timestamp.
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
import com.ralrara.vrops.adapter.helper.RemoteProtectionGroupResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.RemoteProtectionGroup;
import com.ralrara.vrops.adapter.model.SnapshotReplicationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class FlashArrayRemoteProtectionGroupRest2XCollector extends Collector {
    private final Logger logger;

    public FlashArrayRemoteProtectionGroupRest2XCollector(Logger logger) {
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        return "RemoteProtectionGroup";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        Collection<ResourceKey> remoteProtectionGroups = Lists.newArrayList();
        String arrayId = tree.getFlashArrayAttributes().getId();
        for (RemoteProtectionGroup rpg : tree.getRemoteProtectionGroups().values()) {
            remoteProtectionGroups.add(rpg.toResourceKey(arrayId));
        }
        return remoteProtectionGroups;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        // Used only for the logged duration; metrics get their own timestamp in
        // addPerformanceMetrics.
        final long startTime = System.currentTimeMillis();
        final String rpgName = RemoteProtectionGroupResourceKeyBuilder.getName(resource);
        logger.debug(String.format("FlashArrayRemoteProtectionGroupCollector[%s] start metrics collection", rpgName));
        final Collection<MetricData> metrics = new ArrayList<>();

        // Null once the group has left the tree, in which case no metrics are produced.
        final RemoteProtectionGroup rpg = (RemoteProtectionGroup)getActivePureObject(resource, tree);
        if (rpg != null) {
            // The status list is handed on as is and dereferenced by isEmpty in
            // addPerformanceMetrics.
            final List<SnapshotReplicationStatus> replication = rpg.getReplicationStatus();
            addPerformanceMetrics(replication, metrics, rpg);
            logger.debug(String.format("FlashArrayPureProtectionGroupCollector[%s] collected %d metrics, took %d ms", rpgName, metrics.size(), System.currentTimeMillis() - startTime));
        } else {
            logger.debug(String.format("FlashArrayProtectionGroupCollector[%s] resource no longer exist in context", rpgName));
        }

        return metrics;
    }

    @Override
    protected String getNameImpl(final ResourceKey resource, final FlashArrayTree tree) {
        final String pgName = RemoteProtectionGroupResourceKeyBuilder.getName(resource);
        // Returns the key's name only while the group is still present in the tree, otherwise
        // null.
        return tree.getRemoteProtectionGroups().containsKey(pgName) ? pgName : null;
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        final String pgName = RemoteProtectionGroupResourceKeyBuilder.getName(resource);
        return tree.getRemoteProtectionGroups().get(pgName);
    }

    private static void addPerformanceMetrics(List<SnapshotReplicationStatus> replication, Collection<MetricData> metrics, RemoteProtectionGroup rpg) {
        // Shared by the transfer, status, volume and source metrics for this group.
        final long timeTick = System.currentTimeMillis();

        long dataTransfer = 0;
        double progress = 0.0;

        // Null entries and null fields count as 0. With two statuses of transferred data 5 and 7
        // and progress 0.5 and 0.3, dataTransfer is 12 and progress is 0.8. Progress is summed,
        // not averaged.
        if (!replication.isEmpty()) {
            for (SnapshotReplicationStatus status: replication) {
                if (status != null)
                {
                    dataTransfer += (status.getDataTransferred() != null ? status.getDataTransferred() : 0);
                    progress += (status.getProgress() != null ? status.getProgress() : 0);
                }
            }
        }
        // Added first, so the volume list precedes the performance metrics in the returned
        // collection.
        addReplicatedVolumesInMetrics(rpg, metrics, timeTick);
        // The summed byte count is converted by CollectorHelper.toGB; with an empty list it is 0.
        metrics.add(new MetricData(new MetricKey("Performance|Replication_Data_Transfer"), timeTick, CollectorHelper.toGB(dataTransfer)));
        metrics.add(new MetricData(new MetricKey("Performance|Replication_Status"), timeTick, progress));
        // Built lazily, so addIfNotNull receives a supplier instead of a finished metric.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Replication|Source"), timeTick, rpg.getProtectionGroup().getSource()));
    }

    private static void addReplicatedVolumesInMetrics(RemoteProtectionGroup rpg, Collection<MetricData> metrics, long timeTick) {
        String replicatedVolume = "";
        if (!rpg.getProtectionGroup().getVolumes().isEmpty())
        {
            // Each volume is turned into text with String.valueOf and joined with commas, so
            // volumes a and b give "a,b".
            replicatedVolume = rpg.getProtectionGroup().getVolumes().
                    stream().
                    map(String::valueOf).
                    collect(Collectors.joining(","));
        } else {
            // An empty volume list is reported as the literal "None" rather than an empty string.
            replicatedVolume = "None";
        }
        metrics.add(new MetricData(new MetricKey(true, "Replication|Replicated_Volume"), timeTick, replicatedVolume));
    }
}
