/*
 * Reports directory snapshots of a FlashArray as resources and links each one under its source
 * directory. Discovery builds a key per snapshot. As a side effect, it appends the snapshot to the
 * children of the tree directory whose name matches the snapshot's source name, so it changes
 * objects the directory collector also reads. Metrics come from the tree alone, with no REST call,
 * and cover remaining time, creation time and the destroyed flag.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.external.Rest2xClient;
import com.ralrara.vrops.adapter.helper.DirectorySnapshotResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.Directory;
import com.ralrara.vrops.adapter.model.rest2x.DirectorySnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Collector of DirectorySnapshot
 *
 */
public class FlashArrayDirectorySnapshotRest2XCollector extends Collector {

    private final Logger logger;
    private final Rest2xClient rest2xClient;

    public FlashArrayDirectorySnapshotRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    @Override
    public String getResourceKind() {
        return "DirectorySnapshot";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree arrayTree) {
        final String arrayId = arrayTree.getFlashArrayAttributes().getId();
        final Map<String, Directory> directories = arrayTree.getDirectories();
        final Collection<ResourceKey> directorySnapshots = Lists.newArrayList();

        // A snapshot whose source directory isn't in the map still gets a key; it just isn't
        // attached as a child, and only a debug line records this.
        for (DirectorySnapshot directorySnapshot : arrayTree.getDirectorySnapshots().values()) {
            directorySnapshots.add(directorySnapshot.toResourceKey(arrayId));

            String directoryName = directorySnapshot.source.name;

            if (directories.containsKey(directoryName)) {
                logger.debug(String.format("Going to add snapshot %s with policy %s to directory %s as a child.",
                        directorySnapshot.name, directorySnapshot.policy.name, directoryName));
                // The child list is changed in place on the Directory held by the tree, so
                // anything that reads that directory's children after discovery sees the snapshot.
                directories.get(directoryName).getChildren().add(directorySnapshot);
            } else {
                logger.debug(String.format("No directory with name %s found for snapshot %s with policy %s.",
                        directoryName, directorySnapshot.name, directorySnapshot.policy.name));
            }
        }

        return directorySnapshots;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree arrayTree) {
        // Unlike in the directory collector, every metric here is stamped with this local start
        // time rather than a time reported by the array.
        long start = System.currentTimeMillis();
        final String name = DirectorySnapshotResourceKeyBuilder.getName(resource);

        Collection<MetricData> metricDatas = new ArrayList<>();

        DirectorySnapshot directorySnapshot = arrayTree.getDirectorySnapshots().get(name);

        // A key whose snapshot has left the tree yields an empty list, not null.
        if (directorySnapshot == null) {
            return metricDatas;
        }

        Long timeRemaining = directorySnapshot.time_remaining;
        if (timeRemaining != null) {
            // Remaining time is divided by 1000 with integer division, so 86400500 becomes 86400.
            metricDatas.add(new MetricData(new MetricKey(false, "Details|Time Remaining"), start, timeRemaining / 1000L));
        }

        Long createdTime = directorySnapshot.created;
        if (createdTime != null) {
            // Created is also divided by 1000, then reported as text, so 5000 becomes "5".
            metricDatas.add(new MetricData(new MetricKey(true, "Details|Created"), start, Long.toString(createdTime / 1000L)));
        }

        Boolean destroyed = directorySnapshot.destroyed;
        if (destroyed != null) {
            // The flag is sent as the text "true" or "false"; each of the three values is added
            // only when non-null, so a snapshot lacking all of them yields no metrics.
            metricDatas.add(new MetricData(new MetricKey(false, "Details|Destroyed"), start, Boolean.toString(destroyed)));
        }

        return metricDatas;
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree arrayTree) {
        String name = DirectorySnapshotResourceKeyBuilder.getName(resource);
        return arrayTree.getDirectorySnapshots().containsKey(name) ? name : null;
    }

    @Override
    @Nullable
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree arrayTree) {
        String name = DirectorySnapshotResourceKeyBuilder.getName(resource);
        return arrayTree.getDirectorySnapshots().get(name);
    }


}
