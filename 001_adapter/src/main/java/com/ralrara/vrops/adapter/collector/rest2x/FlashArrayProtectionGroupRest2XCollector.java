/*
 * Builds monitoring resources and metrics for the protection groups held in a FlashArrayTree.
 * Discovery turns every protection group in the tree into a resource key tagged with the array id.
 * Metric collection looks the group up by the name in its key. It reports whether the group is
 * replicated and which array it is connected to. For groups whose name contains "::", it also
 * reports an average replication bandwidth fetched over REST for the last hour. Name and
 * active-object lookups both read the tree's protection-group map, so a group missing from that
 * map yields null and no metrics.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.rest.exceptions.ClientErrorException;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.external.Rest2xClient;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.ProtectionGroupResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.ProtectionGroup;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupsReplicationPerformanceArray;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class FlashArrayProtectionGroupRest2XCollector extends Collector {
    private final Logger logger;
    private final Rest2xClient rest2xClient;
    /**
     * Only the last this many bandwidth samples are summed, and the sum is always divided by this
     * value, whatever the sample count.
     */
    private static final int MAX_SIZE_FOR_AVERAGE_BANDWIDTH = 10;

    /**
     * Both dependencies are required; checkNotNull throws NullPointerException here instead of
     * failing later during collection.
     */
    public FlashArrayProtectionGroupRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    //Map to Protection Group
    @Override
    public String getResourceKind() {
        return "ProtectionGroup";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        Collection<ResourceKey> protectionGroups = Lists.newArrayList();
        String arrayId = tree.getFlashArrayAttributes().getId();
        // Each key is built with the array id passed in, one key per entry in the protection-group
        // map.
        for (ProtectionGroup pg : tree.getProtectionGroups().values()) {
            protectionGroups.add(pg.toResourceKey(arrayId));
        }
        return protectionGroups;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        // Taken before the lookup so the logged duration covers the whole collection for this
        // resource.
        final long startTime = System.currentTimeMillis();
        final String pgName = ProtectionGroupResourceKeyBuilder.getName(resource);
        logger.debug(String.format("FlashArrayProtectionGroupCollector[%s] start metrics collection", pgName));
        final Collection<MetricData> metrics = new ArrayList<>();

        // Null when the group is no longer in the tree; the method then returns an empty
        // collection.
        final ProtectionGroup protectionGroup = (ProtectionGroup)getActivePureObject(resource, tree);
        if (protectionGroup != null) {
            addPerformanceMetrics(metrics, protectionGroup);
            logger.debug(String.format("FlashArrayPureProtectionGroupCollector[%s] collected %d metrics, took %d ms", pgName, metrics.size(), System.currentTimeMillis() - startTime));
        } else {
            logger.debug(String.format("FlashArrayProtectionGroupCollector[%s] resource no longer exist in context", pgName));
        }

        return metrics;
    }

    @Override
    protected String getNameImpl(final ResourceKey resource, final FlashArrayTree tree) {
        final String pgName = ProtectionGroupResourceKeyBuilder.getName(resource);
        // Returns the key's name only while the group is still present in the tree, otherwise
        // null.
        return tree.getProtectionGroups().containsKey(pgName) ? pgName : null;
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        final String pgName = ProtectionGroupResourceKeyBuilder.getName(resource);
        return tree.getProtectionGroups().get(pgName);
    }

    private void addPerformanceMetrics(Collection<MetricData> metrics, ProtectionGroup protectionGroup) {
        // One timestamp is shared by all three metrics emitted for this group.
        final long timeTick = System.currentTimeMillis();
        setSourceAndIsReplicated(protectionGroup, metrics, timeTick);
    }

    private void setSourceAndIsReplicated(final ProtectionGroup protectionGroup, final Collection<MetricData> metrics, final long timeTick) {
        String isReplicated;
        String source;
        // Null or empty targets both mean not replicated; only the first target's name is used as
        // the connected array.
        if (protectionGroup.getTargets() != null && protectionGroup.getTargets().size() > 0) {
            isReplicated = "True";
            source = protectionGroup.getTargets().get(0).getName();
        } else {
            isReplicated = "False";
            source = "None";
        }
        String protectionGroupName = protectionGroup.getName();
        List<ProtectionGroupsReplicationPerformanceArray> replicationBandwidth = new ArrayList<>();
        // Only names containing "::" are queried; any other group keeps the empty list and reports
        // an average of 0.
        if (protectionGroupName.contains("::")) {
            try {
                // The query window starts one hour before now.
                final long startTime = Instant.now().minus(1, ChronoUnit.HOURS).toEpochMilli();
                replicationBandwidth = rest2xClient.listProtectionGroupsReplicationPerformance(protectionGroupName, startTime);
            } catch (ClientErrorException e) {
                logger.error(String.format("Error while fetching protection group replication status, protection group - %s, error - %s ", protectionGroupName, e.getMessage()));
            }
        }
        long bandwidthVal = 0;
        if (null != replicationBandwidth && !replicationBandwidth.isEmpty()) {
            // The countdown skips the first size minus 10 entries: with 13 samples the counter
            // reads 13, 12, 11 (skipped), then 10 down to 1, so the last 10 are summed; null
            // bytes_per_sec entries still consume a step.
            int size = replicationBandwidth.size();
            for (ProtectionGroupsReplicationPerformanceArray bandwidth : replicationBandwidth) {
                if (size <= MAX_SIZE_FOR_AVERAGE_BANDWIDTH && bandwidth.bytes_per_sec != null) {
                  bandwidthVal = bandwidthVal + bandwidth.bytes_per_sec;
                }
                size--;
            }
        } else {
            logger.debug("ReplicationBandwidth in the metric collector is null or empty");
        }
        // Integer division by the constant 10: four samples of 100 bytes/s sum to 400 and give 40,
        // which is then converted by CollectorHelper.toMB.
        long avgBandwidth = bandwidthVal/MAX_SIZE_FOR_AVERAGE_BANDWIDTH;
        metrics.add(new MetricData(new MetricKey("ReplicationMetric|Average_Replication_Bandwidth"), timeTick, CollectorHelper.toMB(avgBandwidth)));
        metrics.add(new MetricData(new MetricKey(true, "Replication|IsReplicated"), timeTick, isReplicated));
        metrics.add(new MetricData(new MetricKey(true, "Replication|Connected_Array"), timeTick, source));
    }
}
