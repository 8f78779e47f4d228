/*
 * Reports monitoring data for the pods of a storage array. Discovery walks the pods already held
 * in the FlashArrayTree and turns each one into a ResourceKey that carries the array id. Metric
 * collection resolves a key back to its pod by name and, only if that pod is still in the tree,
 * asks the REST client for the pod's mirrored IO figures. Naming and active-object lookup read the
 * same pods map, so a key whose pod has disappeared yields a null name, a null object and an empty
 * metric list. All metrics from one collection share the timestamp taken at its start.
 */
package com.ralrara.vrops.adapter.collector;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.rest.PureRestClient;
import com.ralrara.rest.pod.PurePodIOMetricsMirrored;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.PodResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Pod;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;

public class FlashArrayPodCollector extends Collector {
    private final Logger logger;
    /**
     * Used only when metrics are collected for an existing pod; discovery, naming and lookup rely
     * on the tree alone.
     */
    private final PureRestClient rest1xClient;

    public FlashArrayPodCollector(Logger logger, PureRestClient rest1xClient) {
        // Both dependencies are rejected here if null, so the other methods use them without
        // checks.
        this.logger = Preconditions.checkNotNull(logger);
        this.rest1xClient = Preconditions.checkNotNull(rest1xClient);
    }

    @Override
    public String getResourceKind() {
        return "Pod";
    }

    /**
     * Emits one key per entry of the pods map and passes the array id into each key; an array with
     * no pods yields an empty list.
     */
    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        String arrayId = tree.getFlashArrayAttributes().getId();
        Collection<ResourceKey> pods = Lists.newArrayList();
        for (Pod pod : tree.getPods().values()) {
            pods.add(pod.toResourceKey(arrayId));
        }
        return pods;
    }

    /**
     * The pod name is read back from the key and resolved against the current tree before any REST
     * call, so a pod removed since discovery costs no request and returns an empty list.
     */
    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        // Taken once: it stamps every metric and is the base for the elapsed time in the closing
        // log line.
        long startTime = System.currentTimeMillis();
        String podName = PodResourceKeyBuilder.getName(resource);
        Pod pod = (Pod) getActivePureObject(resource, tree);
        logger.debug(String.format("FlashArrayPodCollector[%s] start metrics collection", podName));

        Collection<MetricData> metrics = new ArrayList<>();
        if (pod != null) {
            addIOMetricsMirrored(startTime, metrics, podName);
            logger.debug(String.format("FlashArrayPodCollector[%s] collected %d metrics, took %d ms",
                    podName, metrics.size(), System.currentTimeMillis() - startTime));
        } else {
            logger.debug(String.format("FlashArrayPodCollector[%s] resource no longer exist in context", podName));
        }
        return metrics;
    }

    /**
     * Returns the key's own name only while the tree still holds a pod under it; otherwise it
     * returns null.
     */
    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        String podName = PodResourceKeyBuilder.getName(resource);
        return tree.getPods().containsKey(podName) ? podName : null;
    }

    /**
     * Plain map lookup that is null when the pod is gone, which getMetricsImpl treats as a stale
     * resource.
     */
    @Override
    @Nullable
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String podName = PodResourceKeyBuilder.getName(resource);
        return tree.getPods().get(podName);
    }

    /**
     * currentTime is the caller's start time rather than a fresh clock reading, so the REST round
     * trip does not shift the metric timestamps.
     */
    private void addIOMetricsMirrored(long currentTime, Collection<MetricData> metrics, String podName) {
        // Only the first record of the returned list is used.
        PurePodIOMetricsMirrored ioMetricsMirrored = rest1xClient.pods().getPodIOMetricsMirrored(podName).get(0);
        // A null first record skips all thirteen metrics with a single info log instead of failing
        // on every getter.
        if (ioMetricsMirrored != null) {
            // Each metric is handed to CollectorHelper.addIfNotNull as a supplier, so the getter
            // calls and conversions run inside that helper rather than here.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Write_Operations|Average_Writes_Per_Sec"), currentTime,
                    ioMetricsMirrored.getWritesPerSec().longValue()));

            // Latency getters go through CollectorHelper.toMs, while per-second counts such as the
            // previous metric are stored as raw longs.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Write_Operations|Average_Write_Latency"), currentTime,
                    CollectorHelper.toMs(ioMetricsMirrored.getUsecPerWriteOp().longValue())));

            // Write throughput uses the input rate and read throughput uses the output rate, and
            // each passes through CollectorHelper.toMB.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Write_Operations|Average_Write_Throughput_per_Sec"), currentTime,
                    CollectorHelper.toMB(ioMetricsMirrored.getInputPerSec().longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Write_Operations|Average_SAN_Write_Latency"), currentTime,
                    CollectorHelper.toMs(ioMetricsMirrored.getSanUsecPerWriteOp().longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Write_Operations|Mirrored_Write"), currentTime,
                    ioMetricsMirrored.getMirroredWritesPerSec().longValue()));

            // The read block follows the write block in the same order and with the same
            // conversions.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Read_Operations|Average_Read_Per_Sec"), currentTime,
                    ioMetricsMirrored.getReadsPerSec().longValue()));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Read_Operations|Average_Read_Latency"), currentTime,
                    CollectorHelper.toMs(ioMetricsMirrored.getUsecPerReadOp().longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Read_Operations|Average_Read_Throughput_Per_Sec"), currentTime,
                    CollectorHelper.toMB(ioMetricsMirrored.getOutputPerSec().longValue())));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Read_Operations|Average_SAN_Read_Latency"), currentTime,
                    CollectorHelper.toMs(ioMetricsMirrored.getSanUsecPerReadOp().longValue())));

            //iOps = reads and writes
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Total_Io_Operations|Average_IOPS"), currentTime,
                    ioMetricsMirrored.getReadsPerSec().longValue() + ioMetricsMirrored.getWritesPerSec().longValue()));

            // The read and write latencies weighted by the read and write rates.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Total_Io_Operations|Average_Latency"), currentTime,
                    CollectorHelper.toMs(CollectorHelper.averageLatency(ioMetricsMirrored.getReadsPerSec().longValue(), ioMetricsMirrored.getUsecPerReadOp().longValue(),
                            ioMetricsMirrored.getWritesPerSec().longValue(), ioMetricsMirrored.getUsecPerWriteOp().longValue()))));

            // The SAN latency is weighted the same way.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Total_Io_Operations|Average_SAN_Latency"), currentTime,
                    CollectorHelper.toMs(CollectorHelper.averageLatency(ioMetricsMirrored.getReadsPerSec().longValue(), ioMetricsMirrored.getSanUsecPerReadOp().longValue(),
                            ioMetricsMirrored.getWritesPerSec().longValue(), ioMetricsMirrored.getSanUsecPerWriteOp().longValue()))));

            // Input and output rates are added before the single toMB call, in the same way the
            // IOPS metric adds 300 reads/s and 200 writes/s into 500 with no conversion.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey("Performance|Total_Io_Operations|Average_Throughput_Per_Sec"), currentTime,
                    CollectorHelper.toMB(ioMetricsMirrored.getInputPerSec().longValue() + ioMetricsMirrored.getOutputPerSec().longValue())));
        } else {
            // Logged at info level, and the caller still returns the list, which is empty in this
            // case.
            logger.info("IO Metrics Mirrored are null, skipping it...");
        }
    }
}
