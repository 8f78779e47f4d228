/*
 * Discovers one resource per entry in the tree's host map, keyed with the array id, and maps each
 * key back to a host through the name HostResourceKeyBuilder reads from it. Name lookup, active
 * object and metric collection all use that same name-keyed map. A host gone from the tree
 * therefore yields a null name, a null object and an empty metric list. Metrics are fetched live
 * from the REST 2.x client: space figures carry the local clock, and performance figures carry the
 * time the array reports.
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
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.HostResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Host;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.ResourcePerformance;
import com.ralrara.vrops.adapter.model.rest2x.ResourceSpace;

import java.util.Collection;

/**
 * Collector for host resources on a FlashArray, using the REST 2.x client for space and
 * performance data and the FlashArrayTree for discovery and presence checks.
 */
public class FlashArrayHostRest2XCollector extends Collector {

    private final Logger logger;
    private final Rest2xClient rest2xClient;

    /**
     * Both dependencies are required, so a missing one fails at construction with a
     * NullPointerException.
     */
    public FlashArrayHostRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    @Override
    public String getResourceKind() {
        return "Host";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        Collection<ResourceKey> hosts = Lists.newArrayList();
        String arrayId = tree.getFlashArrayAttributes().getId();
        // The map's values are the hosts; its keys are the same names that getNameImpl and
        // getActivePureObject look up.
        for (Host host : tree.getHosts().values()) {
            hosts.add(host.toResourceKey(arrayId));
        }
        return hosts;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        Collection<MetricData> metrics = Lists.newArrayList();
        // The name is read before the presence check because the debug line and both REST calls
        // need it.
        String hostName = HostResourceKeyBuilder.getName(resource);
        // The tree check avoids REST calls for hosts no longer on the array. Such a host gets an
        // empty list, not null.
        if (getActivePureObject(resource, tree) != null) {
            // One timestamp is taken for all space metrics so they land on the same sample.
            final long currentTime = System.currentTimeMillis();
            logger.debug(String.format("FlashArrayHostCollector[%s] start metrics collection", hostName));
            // The space and performance responses are handed on unchecked; both add methods return
            // without adding anything when they get null.
            addSpaceMetrics(currentTime, rest2xClient.getHostSpace(hostName), metrics);
            addAverageIOMetrics(rest2xClient.getHostPerformance(hostName), metrics);
        }
        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        String hostName = HostResourceKeyBuilder.getName(resource);
        // Returning null rather than the name marks the host as gone, as the base class expects.
        return tree.getHosts().containsKey(hostName) ? hostName : null;
    }

    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        return tree.getHosts().get(HostResourceKeyBuilder.getName(resource));
    }

    private static void addSpaceMetrics(final long time, final ResourceSpace hostSpace, final Collection<MetricData> metrics) {
        // Both the response and its space part are checked. Each metric is built inside a
        // supplier, so CollectorHelper.addIfNotNull decides whether it is added.
        if (hostSpace != null && hostSpace.space != null) {
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Data_Reduction_Rate"), time, hostSpace.space.data_reduction.floatValue()));

            // Sizes go through CollectorHelper.toGB, while the reduction rates and the thin
            // provisioning figure are passed on unchanged as floats.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Snapshot_Space"), time, CollectorHelper.toGB(hostSpace.space.snapshots.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Thin_Provisioning_Percent"), time, hostSpace.space.thin_provisioning.floatValue()));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Total_Reduction_Rate"), time, hostSpace.space.total_reduction.floatValue()));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Total_Used_Space"), time, CollectorHelper.toGB(hostSpace.space.total_used.longValue())));

            // Volume_Space is taken from the unique field, and Provisioned_Space below from
            // total_provisioned.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Volume_Space"), time, CollectorHelper.toGB(hostSpace.space.unique.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Provisioned_Space"), time, CollectorHelper.toGB(hostSpace.space.total_provisioned.longValue())));
        }
    }

    private static void addAverageIOMetrics(final ResourcePerformance averageIOMetrics, final Collection<MetricData> metrics) {
        if (averageIOMetrics != null) {
            // Performance points carry the sample time from the array's response, unlike the space
            // points, which use the local clock.
            final long timeTick = averageIOMetrics.time;

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Write_Operations|Average_Writes_Per_Sec"), timeTick, averageIOMetrics.writes_per_sec.longValue()));

            // Latencies come from microsecond fields converted with CollectorHelper.toMs.
            // Throughputs come from bytes-per-second fields converted with CollectorHelper.toMB.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Write_Operations|Average_Write_Latency"), timeTick, CollectorHelper.toMs(averageIOMetrics.usec_per_write_op.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Write_Operations|Average_Write_Throughput_per_Sec"), timeTick, CollectorHelper.toMB(averageIOMetrics.write_bytes_per_sec.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Read_Operations|Average_Read_Per_Sec"), timeTick, averageIOMetrics.reads_per_sec.longValue()));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Read_Operations|Average_Read_Latency"), timeTick, CollectorHelper.toMs(averageIOMetrics.usec_per_read_op.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Read_Operations|Average_Read_Throughput_Per_Sec"), timeTick, CollectorHelper.toMB(averageIOMetrics.read_bytes_per_sec.longValue())));

            // IOPS is derived as reads plus writes per second: for example, 1200 reads and 800
            // writes give 2000.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Total_Io_Operations|Average_IOPS"), timeTick,
                averageIOMetrics.reads_per_sec.longValue() + averageIOMetrics.writes_per_sec.longValue()));
        }
    }
}
