/*
 * Reports replication state for protection groups. Discovery turns each protection group in the
 * FlashArrayTree into a ResourceKey carrying the array id, and metric collection resolves a key
 * back to its group by name. For a group still in the tree, it derives a replicated flag and a
 * connected-array name from the group's target list. For group names containing "::", it also
 * fetches one hour of replication bandwidth samples from the REST client and turns them into an
 * average. A failed fetch is logged and treated like an empty sample list, so the three metrics
 * are still emitted.
 */
package com.ralrara.vrops.adapter.collector;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.rest.PureRestClient;
import com.ralrara.rest.exceptions.ClientErrorException;
import com.ralrara.rest.protectiongroup.ProtectionGroupReplicationBandwidth;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.ProtectionGroupResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.ProtectionGroup;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class FlashArrayProtectionGroupCollector extends Collector {
    private final Logger logger;
    private final PureRestClient rest1xClient;
    /**
     * This value is both the number of trailing samples kept and the divisor applied to their sum.
     */
    private static final int MAX_SIZE_FOR_AVERAGE_BANDWIDTH = 10;

    public FlashArrayProtectionGroupCollector(Logger logger, PureRestClient rest1xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest1xClient = Preconditions.checkNotNull(rest1xClient);
    }

    @Override
    public String getResourceKind() {
        return "ProtectionGroup";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        Collection<ResourceKey> protectionGroups = Lists.newArrayList();

        String arrayId = tree.getFlashArrayAttributes().getId();
        for (ProtectionGroup pg : tree.getProtectionGroups().values()) {
            protectionGroups.add(pg.toResourceKey(arrayId));
        }

        return protectionGroups;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        long startTime = System.currentTimeMillis();
        String pgName = ProtectionGroupResourceKeyBuilder.getName(resource);
        logger.debug(String.format("FlashArrayProtectionGroupCollector[%s] start metrics collection", pgName));

        Collection<MetricData> metrics = new ArrayList<>();

        // Resolved through getActivePureObject, so a group removed since discovery produces an
        // empty list instead of a REST call.
        ProtectionGroup protectionGroup = (ProtectionGroup) getActivePureObject(resource,tree);
        if (protectionGroup != null){
            addPerformanceMetrics(metrics,protectionGroup);
            logger.debug(String.format("FlashArrayPureProtectionGroupCollector[%s] collected %d metrics, took %d ms",
                    pgName, metrics.size(), System.currentTimeMillis() - startTime));
        }else{
            logger.debug(String.format("FlashArrayProtectionGroupCollector[%s] resource no longer exist in context", pgName));
        }
        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        String pgName = ProtectionGroupResourceKeyBuilder.getName(resource);
        // Only a name still present in the tree is returned; otherwise the result is null.
        return tree.getProtectionGroups().containsKey(pgName) ? pgName : null;
    }

    @Override
    @Nullable
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String pgName = ProtectionGroupResourceKeyBuilder.getName(resource);
        return tree.getProtectionGroups().get(pgName);
    }

    private void addPerformanceMetrics(Collection<MetricData> metrics, ProtectionGroup protectionGroup) {
        // Timestamp taken after the group lookup and shared by all three metrics.
        final long timeTick = System.currentTimeMillis();
        setSourceAndIsReplicated(protectionGroup,metrics,timeTick);
    }

    private void setSourceAndIsReplicated(ProtectionGroup protectionGroup, Collection<MetricData> metrics, long timeTick) {
        String isReplicated;
        String source;
        // Replication is inferred from the targets list alone: a non-empty list marks the group
        // replicated and names its first target as the connected array, while a null or empty list
        // gives "False" and "None". Each variable is assigned once per branch, so the lambdas
        // below can capture it.
        if (protectionGroup.getTargets() != null && protectionGroup.getTargets().size() > 0){
            isReplicated = "True";
            source = protectionGroup.getTargets().get(0).getName();
        }else{
            isReplicated = "False";
            source = "None";
        }

        // Fetch the replication bandwidth only if the pg name contains "::"
        String protectionGroupName = protectionGroup.getName();
        List<ProtectionGroupReplicationBandwidth> replicationBandwidth = new ArrayList<>();
        // Groups whose name lacks "::" skip the REST call and keep the empty list, so they report
        // zero bandwidth.
        if (protectionGroupName.contains("::")) {
            try {
                replicationBandwidth = rest1xClient.protectionGroups()
                        .getProtectionGroupReplicationBandwidthByTimeRange(protectionGroupName, false, "1h");
            }
            catch(ClientErrorException e) {
                logger.error(String.format(
                        "Error while fetching protection group replication status, protection group - %s, error - %s "
                        , protectionGroupName, e.getMessage()));
            }
        }

        final long bandwidthVal;
        // The null check covers a REST call that returns null instead of a list.
        if ((null == replicationBandwidth) || replicationBandwidth.isEmpty()) {
            logger.debug("ReplicationBandwidth in the metric collector is null or empty");
            bandwidthVal = 0;
        } else {
            int size = replicationBandwidth.size();
            long sum = 0;
            // size counts down from the list length, so a sample is summed only when it is among
            // the last 10; with 13 samples the first three are skipped and the remaining ten are
            // added.
            for (ProtectionGroupReplicationBandwidth bandwidth: replicationBandwidth) {
                if (size <= MAX_SIZE_FOR_AVERAGE_BANDWIDTH) {
                    sum += bandwidth.getBytesPerSecond().longValue();
                }
                size--;
            }
            // bandwidthVal is final and is assigned exactly once in either branch.
            bandwidthVal = sum;
        }

        // Sum of the last samples, always divided by MAX_SIZE_FOR_AVERAGE_BANDWIDTH
        long avgBandwidth = bandwidthVal/MAX_SIZE_FOR_AVERAGE_BANDWIDTH;
        // With only 4 samples summing to 4000, avgBandwidth is 4000 / 10 = 400; integer division
        // also drops remainders, so a sum of 95 gives 9.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("ReplicationMetric|Average_Replication_Bandwidth"),
                timeTick, CollectorHelper.toMB(avgBandwidth)));

        // IsReplicated and Connected_Array carry strings and use the two-argument MetricKey form,
        // unlike the numeric bandwidth metric.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true,"Replication|IsReplicated"),
                timeTick, isReplicated));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true,"Replication|Connected_Array"),
                timeTick, source));
    }
}
