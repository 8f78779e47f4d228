/*
 * Discovers pod resources from the array tree and collects per-pod performance and replication
 * metrics over the REST client. discoverImpl builds one key per pod with the array id, and
 * getNameImpl and getActivePureObject resolve a key back to the pod by its decoded name. For a pod
 * still in the tree, getMetricsImpl makes three separate REST calls: pod performance, replica-link
 * replication and replication by array. Each result is checked for null on its own, so a missing
 * one skips only its section. The IO section is stamped with the local start time, while both
 * replication sections use the time field carried in their REST responses.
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
import com.ralrara.vrops.adapter.helper.PodResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Pod;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.PodPerformanceReplicationByArray;
import com.ralrara.vrops.adapter.model.rest2x.PodReplicaLinkPerformanceReplication;
import com.ralrara.vrops.adapter.model.rest2x.ResourcePerformance;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;

public class FlashArrayPodRest2XCollector extends Collector {
    private final Logger logger;
    private final Rest2xClient rest2xClient;

    /**
     * Both dependencies are required non-null; checkNotNull throws NullPointerException at
     * construction rather than at the first collection.
     */
    public FlashArrayPodRest2XCollector(Logger logger, final Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    @Override
    public String getResourceKind() {
        return "Pod";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree context) {
        // Each pod key combines the pod with this array id; an empty pod map gives an empty
        // collection.
        String arrayId = context.getFlashArrayAttributes().getId();
        Collection<ResourceKey> pods = Lists.newArrayList();
        for (Pod pod : context.getPods().values()) {
            pods.add(pod.toResourceKey(arrayId));
        }

        return pods;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
        // This timestamp stamps only the IO metrics and the elapsed time in the log; the
        // replication metrics carry their own response times.
        long startTime = System.currentTimeMillis();

        String podName = PodResourceKeyBuilder.getName(resourceKey);
        // A null pod means it has left the tree since discovery, so no REST calls are made and an
        // empty collection is returned.
        Pod pod = (Pod) getActivePureObject(resourceKey, flashArrayTree);

        logger.debug(String.format("FlashArrayPodCollector[%s] start metrics collection", podName));
        Collection<MetricData> metrics = new ArrayList<>();
        if (pod != null) {
            // The IO section does its own REST fetch and null check; the two replication fetches
            // follow in this order and each is added only when non-null.
            addIOMetricsMirrored(startTime, metrics, podName);
            PodReplicaLinkPerformanceReplication totalPodReplica = rest2xClient.getPodReplicaLinksPerformanceReplication(podName);
            if (totalPodReplica != null) {
                addReplicaLinksPerformanceReplicationMetrics(metrics, totalPodReplica);
            }
            PodPerformanceReplicationByArray totalPodPerformanceReplicationByArray =
                    rest2xClient.getPodPerformanceReplicationByArray(podName);
            if (totalPodPerformanceReplicationByArray != null) {
                addPodPerformanceReplicationByArrayMetrics(metrics, totalPodPerformanceReplicationByArray);
            }
            logger.debug(String.format("FlashArrayPodCollector[%s] collected %d metrics, took %d ms",
                    podName, metrics.size(), System.currentTimeMillis() - startTime));

        } else {
            logger.debug(String.format("FlashArrayPodCollector[%s] resource no longer exist in context",
                    podName));
        }

        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
        String podName = PodResourceKeyBuilder.getName(resourceKey);
        return flashArrayTree.getPods().containsKey(podName) ? podName : null;
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
        String podName = PodResourceKeyBuilder.getName(resourceKey);
        return flashArrayTree.getPods().get(podName);
    }

    /**
     * Fetches pod performance and turns it into read, write and total IO metrics, all stamped with
     * the given time. A null response logs at info level and adds nothing.
     */
    private void addIOMetricsMirrored(long currentTime, Collection<MetricData> metrics, String podName) {
        ResourcePerformance podPerformance = rest2xClient.getPodPerformance(podName);
        if (podPerformance != null) {
            //Performance Mirrored
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                    "Performance|Write_Operations|Average_Writes_Per_Sec"), currentTime,
                    podPerformance.writes_per_sec));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                    "Performance|Write_Operations|Average_Write_Latency"), currentTime,
                    CollectorHelper.toMs(podPerformance.usec_per_write_op)));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                            "Performance|Write_Operations|Average_Write_Throughput_per_Sec"),
                    currentTime,
                    CollectorHelper.toMB(podPerformance.write_bytes_per_sec)));
            // SAN latency is converted like plain write latency but read from the separate
            // san_usec_per_write_op field.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                            "Performance|Write_Operations|Average_SAN_Write_Latency"),
                    currentTime,
                    CollectorHelper.toMs(podPerformance.san_usec_per_write_op)));
            // Mirrored writes per second is reported as received, with no unit conversion.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                    "Performance|Write_Operations|Mirrored_Write"), currentTime,
                    podPerformance.mirrored_writes_per_sec));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                    "Performance|Read_Operations|Average_Read_Per_Sec"), currentTime,
                    podPerformance.reads_per_sec));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                    "Performance|Read_Operations|Average_Read_Latency"), currentTime,
                    CollectorHelper.toMs(podPerformance.usec_per_read_op)));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                            "Performance|Read_Operations|Average_Read_Throughput_Per_Sec"),
                    currentTime,
                    CollectorHelper.toMB(podPerformance.read_bytes_per_sec)));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                            "Performance|Read_Operations|Average_SAN_Read_Latency"),
                    currentTime,
                    CollectorHelper.toMs(podPerformance.san_usec_per_read_op)));

            // IOPS is the plain sum of read and write rates; for example, 120 reads/s and 80
            // writes/s give 200.
            CollectorHelper.addIfNotNull(metrics, () ->
                    new MetricData(new MetricKey(
                            "Performance|Total_Io_Operations|Average_IOPS"), currentTime,
                            podPerformance.reads_per_sec + podPerformance.writes_per_sec));
            // Total latency weights the read and write per-op times by their rates before the ms
            // conversion. For example, 300 us and 500 us at equal rates give 400 us, converted once.
            CollectorHelper.addIfNotNull(metrics, () ->
                    new MetricData(new MetricKey(
                            "Performance|Total_Io_Operations|Average_Latency"), currentTime,
                            CollectorHelper.toMs(CollectorHelper.averageLatency(podPerformance.reads_per_sec, podPerformance.usec_per_read_op,
                                    podPerformance.writes_per_sec, podPerformance.usec_per_write_op))));
            // SAN latency uses the same rate weighting as the total latency above, but with the
            // SAN per-op times for reads and writes.
            CollectorHelper.addIfNotNull(metrics, () ->
                    new MetricData(new MetricKey(
                            "Performance|Total_Io_Operations|Average_SAN_Latency"), currentTime,
                            CollectorHelper.toMs(CollectorHelper.averageLatency(podPerformance.reads_per_sec,
                                    podPerformance.san_usec_per_read_op, podPerformance.writes_per_sec,
                                    podPerformance.san_usec_per_write_op))));
            // Read and write byte rates are summed first and converted once; for example,
            // 3,000,000 plus 1,000,000 bytes/s pass 4,000,000 to toMB.
            CollectorHelper.addIfNotNull(metrics, () ->
                    new MetricData(new MetricKey(
                            "Performance|Total_Io_Operations|Average_Throughput_Per_Sec"),
                            currentTime,
                            CollectorHelper.toMB(podPerformance.read_bytes_per_sec + podPerformance.write_bytes_per_sec)));
        } else {
            logger.info("IO Metrics Mirrored are null, skipping it...");
        }
    }

    /**
     * Adds Replica Links Performance Replication metrics of the Pod
     */
    private static void addReplicaLinksPerformanceReplicationMetrics(Collection<MetricData> metrics,
                                                                     PodReplicaLinkPerformanceReplication podReplicaLinkPerformanceReplication) {
        // The timestamp comes from the response's time field, not the local clock. All three byte
        // rates are passed without the toMB conversion used in the IO section.
        final long currentTime = podReplicaLinkPerformanceReplication.time;

        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Bytes_Per_Sec_From_Remote"),
                currentTime, podReplicaLinkPerformanceReplication.bytes_per_sec_from_remote));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Bytes_Per_Sec_To_Remote"),
                currentTime, podReplicaLinkPerformanceReplication.bytes_per_sec_to_remote));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Bytes_Per_Sec_Total"),
                currentTime, podReplicaLinkPerformanceReplication.bytes_per_sec_total));
    }

    /**
     * Adds Pod Performance Replication metrics by Array
     */
    private static void addPodPerformanceReplicationByArrayMetrics(Collection<MetricData> metrics,
                                                                   PodPerformanceReplicationByArray podPerformanceReplicationByArray) {
        // Like the replica-link section, this timestamp comes from the response. Here it is held
        // as a boxed Long.
        Long currentTime = podPerformanceReplicationByArray.time;

        // Four replication modes (continuous, resync, sync and periodic) are each reported in
        // three directions, from remote, to remote and total, giving twelve metrics. A single
        // overall total follows at the end, for thirteen.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|From_Remote_Bytes_Per_Sec|Continuous_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.continuous_bytes_per_sec.from_remote_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|From_Remote_Bytes_Per_Sec|Resync_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.resync_bytes_per_sec.from_remote_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|From_Remote_Bytes_Per_Sec|Sync_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.sync_bytes_per_sec.from_remote_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|From_Remote_Bytes_Per_Sec|Periodic_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.periodic_bytes_per_sec.from_remote_bytes_per_sec));

        // These four are the to-remote rates of the same four mode sections, in the same order as
        // the from-remote group.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|To_Remote_Bytes_Per_Sec|Continuous_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.continuous_bytes_per_sec.to_remote_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|To_Remote_Bytes_Per_Sec|Resync_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.resync_bytes_per_sec.to_remote_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|To_Remote_Bytes_Per_Sec|Sync_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.sync_bytes_per_sec.to_remote_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|To_Remote_Bytes_Per_Sec|Periodic_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.periodic_bytes_per_sec.to_remote_bytes_per_sec));

        // These four are the per-mode totals, again continuous, resync, sync and periodic.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|Total_Bytes_Per_Sec|Continuous_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.continuous_bytes_per_sec.total_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|Total_Bytes_Per_Sec|Resync_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.resync_bytes_per_sec.total_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|Total_Bytes_Per_Sec|Sync_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.sync_bytes_per_sec.total_bytes_per_sec));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|Total_Bytes_Per_Sec|Periodic_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.periodic_bytes_per_sec.total_bytes_per_sec));
        // The overall total is read from the response's own top-level field, not summed from the
        // per-mode values above.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(
                "Performance|Total_Io_Operations|Replication|Total_Bytes_Per_Sec"), currentTime,
                podPerformanceReplicationByArray.total_bytes_per_sec));
    }
}
