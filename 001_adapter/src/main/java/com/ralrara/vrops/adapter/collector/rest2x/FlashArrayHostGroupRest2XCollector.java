/*
 * Discovers the host groups of a FlashArray and collects capacity and performance metrics for each
 * of them through the REST 2.x client. Discovery turns every host group in the tree into a
 * resource key tagged with the array id. Metric collection takes the host group name from the key,
 * confirms the group is still in the tree, and then makes three client calls (space, average
 * performance, performance by array), each feeding its own private helper. All three helpers
 * append to one shared metric list. Name and active-object lookups both resolve the key's name
 * against the tree's host group map.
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
import com.ralrara.vrops.adapter.helper.HostGroupResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.HostGroup;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.HostPerformanceByArray;
import com.ralrara.vrops.adapter.model.rest2x.ResourcePerformance;
import com.ralrara.vrops.adapter.model.rest2x.ResourceSpace;

import java.util.Collection;

/**
 * Collector for the "HostGroup" resource kind, backed by the REST 2.x client; it holds no
 * per-resource state, so every call works only from its arguments and the client.
 */
public class FlashArrayHostGroupRest2XCollector extends Collector {

    /**
     * Kept for the collector's lifetime; the constructor rejects null.
     */
    private final Logger logger;
    /**
     * Source of the space and performance data; each call in getMetricsImpl queries it by host
     * group name.
     */
    private final Rest2xClient rest2xClient;

    /**
     * Guava's checkNotNull throws NullPointerException straight away on a null logger or client,
     * so a collector can never exist without both.
     */
    public FlashArrayHostGroupRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    /**
     * Constant kind string reported for every resource this collector discovers and reads.
     */
    @Override
    public String getResourceKind() {
        return "HostGroup";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        // A fresh list per call; when the tree has no host groups the loop never runs and an empty
        // list is returned.
        Collection<ResourceKey> hgroups = Lists.newArrayList();
        // The array id is read once and shared by all keys, so every discovered host group is tied
        // to the same array.
        String arrayId = tree.getFlashArrayAttributes().getId();
        // Only the map values are used; each HostGroup builds its own key from the array id.
        for (HostGroup hostGroup : tree.getHostGroups().values()) {
            hgroups.add(hostGroup.toResourceKey(arrayId));
        }
        return hgroups;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        Collection<MetricData> metrics = Lists.newArrayList();

        // The name from the key serves twice: as the lookup into the tree and as the query
        // parameter for all three client calls below.
        String hostGroupName = HostGroupResourceKeyBuilder.getName(resource);
        // The cast holds because getActivePureObject returns an entry of the host group map; it
        // yields null when the group is gone from the tree.
        HostGroup hostGroup = (HostGroup) getActivePureObject(resource, tree);

        // For a group missing from the tree no client call is made and the empty list is returned.
        if (hostGroup != null) {
            // One wall-clock time stamps every space metric, because the space response supplies
            // no time of its own here; performance metrics use the time inside their responses
            // instead.
            final long currentTime = System.currentTimeMillis();

            // A null result is allowed here; addSpaceMetrics then adds nothing.
            final ResourceSpace hostGroupSpace = rest2xClient.getHostGroupSpace(hostGroupName);
            addSpaceMetrics(currentTime, hostGroupSpace, metrics);

            // May also be null; addAverageIOMetrics does its own null check.
            final ResourcePerformance hostGroupPerformance = rest2xClient.getHostGroupPerformance(hostGroupName);
            addAverageIOMetrics(hostGroupPerformance, metrics);

            // The null check sits here rather than inside the helper, because
            // addHostGroupPerformanceByArrayMetrics reads hostPerformanceByArray.time without any
            // guard.
            final HostPerformanceByArray hostPerformanceByArray = rest2xClient.getHostGroupPerformanceByArray(hostGroupName);
            if (hostPerformanceByArray != null) {
                addHostGroupPerformanceByArrayMetrics(hostPerformanceByArray, metrics);
            }
        }
        // Contains only the metrics the helpers actually added, in the order space, averages,
        // by-array; the list can be empty.
        return metrics;
    }

    /**
     * Returns the name from the key only while the tree still holds that group, otherwise null, so
     * a stale key produces no name.
     */
    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        final String hostGroupName = HostGroupResourceKeyBuilder.getName(resource);
        HostGroup hostGroup = tree.getHostGroups().get(hostGroupName);
        return hostGroup == null ? null : hostGroupName;
    }

    /**
     * A plain map lookup by the name from the key, returning null when the group is absent;
     * getMetricsImpl relies on that null to skip collection.
     */
    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String hostGroupName = HostGroupResourceKeyBuilder.getName(resource);
        return tree.getHostGroups().get(hostGroupName);
    }

    /**
     * Adds capacity metrics only when both the response and its space part are non-null; otherwise
     * the list is left unchanged.
     */
    private static void addSpaceMetrics(final long time,
                                        final ResourceSpace hostGroupSpace,
                                        final Collection<MetricData> metrics) {
        if (hostGroupSpace != null && hostGroupSpace.space !=  null) {
            // Each metric is built lazily inside a supplier handed to addIfNotNull, so reading the
            // response field happens within that helper call rather than before it.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Data_Reduction_Rate"), time, hostGroupSpace.space.data_reduction.floatValue()));

            // The snapshots field goes through toGB before it is stored, like the other byte-sized
            // space values below.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Snapshot_Space"), time,
                CollectorHelper.toGB(hostGroupSpace.space.snapshots.longValue())));

            // Ratio-style values such as thin provisioning are stored as floats without unit
            // conversion.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Thin_Provisioning_Percent"), time, hostGroupSpace.space.thin_provisioning.floatValue()));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Total_Reduction_Rate"), time, hostGroupSpace.space.total_reduction.floatValue()));

            // Unlike its neighbours, total_used has an explicit null check before the supplier is
            // handed over, so a missing value skips this one metric.
            if (hostGroupSpace.space.total_used != null) {
                CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                        new MetricKey("Capacity|Total_Used_Space"), time,
                        CollectorHelper.toGB(hostGroupSpace.space.total_used.longValue())));
            }

            // Volume_Space is taken from the unique field, not from a field named after volumes.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Volume_Space"), time,
                CollectorHelper.toGB(hostGroupSpace.space.unique.longValue())));

            // Provisioned space comes from total_provisioned and is converted with toGB.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Capacity|Provisioned_Space"), time,
                CollectorHelper.toGB(hostGroupSpace.space.total_provisioned.longValue())));
        }
    }

    /**
     * Adds the averaged read, write and combined IO metrics; a null response adds nothing.
     */
    private static void addAverageIOMetrics(final ResourcePerformance averageIOMetrics, final Collection<MetricData> metrics) {
        if (averageIOMetrics != null) {
            // Every average metric is stamped with the time carried in the response, not the
            // collection time.
            final long timeTick = averageIOMetrics.time;

            // Rate counts such as writes per second are stored as raw long values; latencies go
            // through toMs and byte rates through toMB.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Write_Operations|Average_Writes_Per_Sec"), timeTick, averageIOMetrics.writes_per_sec.longValue()));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Write_Operations|Average_Write_Latency"), timeTick, CollectorHelper.toMs(averageIOMetrics.usec_per_write_op.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Write_Operations|Average_Write_Throughput_per_Sec"), timeTick, CollectorHelper.toMB(averageIOMetrics.write_bytes_per_sec.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Write_Operations|Average_SAN_Write_Latency"), timeTick, CollectorHelper.toMs(averageIOMetrics.san_usec_per_write_op.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Read_Operations|Average_Read_Per_Sec"), timeTick, averageIOMetrics.reads_per_sec.longValue()));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Read_Operations|Average_Read_Latency"), timeTick, CollectorHelper.toMs(averageIOMetrics.usec_per_read_op.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Read_Operations|Average_Read_Throughput_Per_Sec"), timeTick, CollectorHelper.toMB(averageIOMetrics.read_bytes_per_sec.longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Read_Operations|Average_SAN_Read_Latency"), timeTick, CollectorHelper.toMs(averageIOMetrics.san_usec_per_read_op.longValue())));

            // IOPS is the plain sum of the two rates, for example 300 reads plus 200 writes per
            // second gives 500.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Total_Io_Operations|Average_IOPS"), timeTick,
                averageIOMetrics.reads_per_sec.longValue() + averageIOMetrics.writes_per_sec.longValue()));

            // Read and write per-operation latencies are weighted by their rates in microseconds
            // first and then converted once through toMs.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Total_Io_Operations|Average_Latency"), timeTick,
                CollectorHelper.toMs(CollectorHelper.averageLatency(averageIOMetrics.reads_per_sec.longValue(), averageIOMetrics.usec_per_read_op.longValue(),
                    averageIOMetrics.writes_per_sec.longValue(), averageIOMetrics.usec_per_write_op.longValue()))));

            // Same rate-weighted averaging as Average_Latency above, but fed with the SAN
            // per-operation times instead of the overall ones.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Total_Io_Operations|Average_SAN_Latency"), timeTick,
                CollectorHelper.toMs(CollectorHelper.averageLatency(averageIOMetrics.reads_per_sec.longValue(), averageIOMetrics.san_usec_per_read_op.longValue(),
                    averageIOMetrics.writes_per_sec.longValue(), averageIOMetrics.san_usec_per_write_op.longValue()))));

            // The two byte rates are added before the single toMB conversion, for example
            // 1,000,000 plus 500,000 bytes per second is converted as 1,500,000.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                new MetricKey("Performance|Total_Io_Operations|Average_Throughput_Per_Sec"), timeTick,
                CollectorHelper.toMB(averageIOMetrics.read_bytes_per_sec.longValue() + averageIOMetrics.write_bytes_per_sec.longValue())));
        }
    }

    /**
     * Adds per-array read, write, mirrored-write and total metrics; the caller must pass a
     * non-null argument because its time is read immediately.
     */
    private static void addHostGroupPerformanceByArrayMetrics(final HostPerformanceByArray hostPerformanceByArray, final Collection<MetricData> metrics) {
        // As with the averages, the timestamp comes from the response itself.
        final long timeTick = hostPerformanceByArray.time;

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_Latency"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.usec_per_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_IOPS"), timeTick, hostPerformanceByArray.writes_per_sec.longValue()));

        // Bandwidth values here are stored as the raw write_bytes_per_sec value, with no toMB
        // conversion applied.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_Bandwidth"), timeTick, hostPerformanceByArray.write_bytes_per_sec.longValue()));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_SAN_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.san_usec_per_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_QoS_Rate_Limit_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.qos_rate_limit_usec_per_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_Queue_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.queue_usec_per_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_Service_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.service_usec_per_write_op.longValue())));

        // IO size is stored as the raw bytes_per_write value.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Write_IO_size"), timeTick, hostPerformanceByArray.bytes_per_write.longValue()));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_Latency"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.usec_per_read_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_IOPS"), timeTick, hostPerformanceByArray.reads_per_sec.longValue()));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_Bandwidth"), timeTick, hostPerformanceByArray.read_bytes_per_sec.longValue()));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_SAN_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.san_usec_per_read_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_QoS_Rate_Limit_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.qos_rate_limit_usec_per_read_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_Queue_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.queue_usec_per_read_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_Service_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.service_usec_per_read_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Read_IO_size"), timeTick, hostPerformanceByArray.bytes_per_read.longValue()));

        // This metric skips addIfNotNull and is added directly, guarded only by its own null
        // check, and is stored as a float with no conversion.
        if (hostPerformanceByArray.service_usec_per_read_op_cache_reduction != null) {
            metrics.add(new MetricData(new MetricKey("Performance|Read_Operations|Read_Service_Time_Cache_Reduction_Percentage"), timeTick, hostPerformanceByArray.service_usec_per_read_op_cache_reduction.floatValue()));
        }

        // The mirrored-write group follows the same conversions as reads and writes: times through
        // toMs, rates and sizes raw.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_Latency"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_IOPS"), timeTick, hostPerformanceByArray.mirrored_writes_per_sec.longValue()));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_Bandwidth"), timeTick, hostPerformanceByArray.mirrored_write_bytes_per_sec.longValue()));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_SAN_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.san_usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_QoS_Rate_Limit_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.qos_rate_limit_usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_Queue_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.queue_usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_Service_Time"), timeTick, CollectorHelper.toMs(hostPerformanceByArray.service_usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Mirrored_Writes|Mirrored_Write_IO_Size"), timeTick, hostPerformanceByArray.bytes_per_mirrored_write.longValue()));

        // The three per-operation latencies are summed unweighted and converted once, for example
        // 300 + 200 + 100 microsecond values give 600 passed to toMs.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_Latency"), timeTick,
                CollectorHelper.toMs(hostPerformanceByArray.usec_per_write_op.longValue() + hostPerformanceByArray.usec_per_read_op.longValue() + hostPerformanceByArray.usec_per_mirrored_write_op.longValue())));

        // Total IOPS adds the three rates, for example 100 writes, 250 reads and 50 mirrored
        // writes per second give 400.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_IOPS"), timeTick,
            hostPerformanceByArray.writes_per_sec.longValue() + hostPerformanceByArray.reads_per_sec.longValue() + hostPerformanceByArray.mirrored_writes_per_sec.longValue()));

        // The three byte rates are summed and stored raw, matching the unconverted per-type
        // bandwidth metrics above.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_Bandwidth"), timeTick,
            hostPerformanceByArray.write_bytes_per_sec.longValue() + hostPerformanceByArray.read_bytes_per_sec.longValue() + hostPerformanceByArray.mirrored_write_bytes_per_sec.longValue()));

        // SAN time, QoS rate limit time, queue time and service time totals each follow the same
        // pattern: sum the three per-operation values first, then apply one toMs.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_SAN_Time"), timeTick,
                CollectorHelper.toMs(hostPerformanceByArray.san_usec_per_write_op.longValue()
                        + hostPerformanceByArray.san_usec_per_read_op.longValue()
                        + hostPerformanceByArray.san_usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_QoS_Rate_Limit_Time"), timeTick,
                CollectorHelper.toMs(hostPerformanceByArray.qos_rate_limit_usec_per_write_op.longValue()
                        + hostPerformanceByArray.qos_rate_limit_usec_per_read_op.longValue()
                        + hostPerformanceByArray.qos_rate_limit_usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_Queue_Time"), timeTick,
                CollectorHelper.toMs(hostPerformanceByArray.queue_usec_per_write_op.longValue()
                        + hostPerformanceByArray.queue_usec_per_read_op.longValue()
                        + hostPerformanceByArray.queue_usec_per_mirrored_write_op.longValue())));

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_Service_Time"), timeTick,
                CollectorHelper.toMs(hostPerformanceByArray.service_usec_per_write_op.longValue()
                        + hostPerformanceByArray.service_usec_per_read_op.longValue()
                        + hostPerformanceByArray.service_usec_per_mirrored_write_op.longValue())));

        // Total IO size is the sum of the three per-operation sizes, stored unconverted.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Total_IO_Size"), timeTick,
                hostPerformanceByArray.bytes_per_write.longValue()
                        + hostPerformanceByArray.bytes_per_read.longValue()
                        + hostPerformanceByArray.bytes_per_mirrored_write.longValue()));
    }

}
