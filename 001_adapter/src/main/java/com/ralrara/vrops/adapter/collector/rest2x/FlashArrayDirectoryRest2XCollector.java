/*
 * Reports directories of a FlashArray as monitored resources and fills in their performance
 * metrics. Discovery turns every entry of the tree's directory map into a resource key built with
 * the array id. Later, for one key, the directory name is read back out of the key and checked
 * against the same map. Only then is it used to fetch performance data over the REST 2.x client.
 * The fetched sample becomes read, write and combined total metrics, all stamped with the sample's
 * own time.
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
import com.ralrara.vrops.adapter.helper.DirectoryResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.Directory;
import com.ralrara.vrops.adapter.model.rest2x.DirectoryPerformance;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Collector of Directory
 *
 */
public class FlashArrayDirectoryRest2XCollector extends Collector {

    private final Logger logger;
    private final Rest2xClient rest2xClient;

    /**
     * Both dependencies are mandatory: Guava's checkNotNull throws NullPointerException for a null
     * argument, so a collector can't be built without a logger or a client.
     */
    public FlashArrayDirectoryRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
    }

    @Override
    public String getResourceKind() {
        return "Directory";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree arrayTree) {
        // Every key is built with the same array id taken from the tree attributes; an empty
        // directory map gives an empty list.
        final String arrayId = arrayTree.getFlashArrayAttributes().getId();
        final Collection<ResourceKey> directories = Lists.newArrayList();
            for (Directory directory : arrayTree.getDirectories().values()) {
                directories.add(directory.toResourceKey(arrayId));
            }
        return directories;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree arrayTree) {
        // This start time only feeds the elapsed time in the debug log; metric timestamps come
        // from the performance sample instead.
        long start = System.currentTimeMillis();
        final String name = DirectoryResourceKeyBuilder.getName(resource);
        // The directory is looked up in the current tree first, so a directory that has vanished
        // since discovery causes no REST call and yields an empty list.
        final Directory directory = (Directory) getActivePureObject(resource, arrayTree);

        logger.debug(String.format("FlashArrayDirectoryCollector[%s] start metrics collection", name));
        final Collection<MetricData> metrics = new ArrayList<>();

        if (directory != null) {
            // The request uses the directory name, the same name that keys the tree map; a null
            // reply adds nothing, so the result can be empty even for a directory that still
            // exists.
            DirectoryPerformance dirPerformance = rest2xClient.getDirectoryPerformance(name);

            if (dirPerformance != null) {
                addDirectoryPerformanceMetrics(metrics, dirPerformance);
            }
            logger.debug(String.format(
                    "FlashArrayDirectoryCollector[%s] collected %d metrics, took %d ms",
                    name, metrics.size(), (System.currentTimeMillis() - start))
            );
        } else {
            logger.debug(String.format(
                    "FlashArrayDirectoryCollector[%s] resource no longer exist in context",
                    name)
            );
        }
        return metrics;
    }

    private static void addDirectoryPerformanceMetrics(
            final Collection<MetricData> metrics,
            final DirectoryPerformance dirPerformance
    ) {
        // Every metric of one sample shares the sample's time field, so read, write and total
        // values line up at one timestamp.
        final long currentTime = dirPerformance.time;

        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Write_Operations|Write_IO_size"),
                        currentTime, dirPerformance.bytes_per_write)
        );

        // Latency fields go through CollectorHelper.toMs before they are reported, while
        // bandwidth, IOPS and size values are passed on unchanged.
        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Write_Operations|Write_Latency"),
                        currentTime, CollectorHelper.toMs(dirPerformance.usec_per_write_op))
        );

        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Write_Operations|Write_Bandwidth"),
                        currentTime, dirPerformance.write_bytes_per_sec)
        );
        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Write_Operations|Write_IOPS"),
                        currentTime, dirPerformance.writes_per_sec)
        );

        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Read_Operations|Read_IO_size"),
                        currentTime, dirPerformance.bytes_per_read)
        );

        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Read_Operations|Read_Bandwidth"),
                        currentTime, dirPerformance.read_bytes_per_sec)
        );

        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Read_Operations|Read_IOPS"),
                        currentTime, dirPerformance.reads_per_sec)
        );

        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Read_Operations|Read_Latency"),
                        currentTime, CollectorHelper.toMs(dirPerformance.usec_per_read_op))
        );

        // The total is the write plus read size in bytes. With 4096 per write and 8192 per read the
        // value is 12288.
        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Total_Io_Operations|Total_IO_Size"),
                        currentTime, dirPerformance.bytes_per_write + dirPerformance.bytes_per_read)
        );

        // The write and read latencies are added before conversion, so 200 and 300 give 500, which
        // is then passed to toMs.
        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Total_Io_Operations|Total_Latency"),
                        currentTime, CollectorHelper.toMs(dirPerformance.usec_per_write_op + dirPerformance.usec_per_read_op))
        );

        // Total bandwidth adds the write and read rates, so 1000 and 3000 bytes per second give
        // 4000.
        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Total_Io_Operations|Total_Bandwidth"),
                        currentTime, dirPerformance.write_bytes_per_sec + dirPerformance.read_bytes_per_sec)
        );

        // Total IOPS adds the two operation rates the same way, so 50 writes and 70 reads per
        // second give 120.
        CollectorHelper.addIfNotNull(metrics, () ->
                new MetricData(new MetricKey("Performance|Total_Io_Operations|Total_IOPS"),
                        currentTime, dirPerformance.writes_per_sec + dirPerformance.reads_per_sec)
        );
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree arrayTree) {
        String name = DirectoryResourceKeyBuilder.getName(resource);
        // Gives null when the name from the key is no longer a key of the tree's directory map,
        // and otherwise gives the name itself.
        return arrayTree.getDirectories().containsKey(name) ? name : null;
    }

    @Override
    @Nullable
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree arrayTree) {
        String name = DirectoryResourceKeyBuilder.getName(resource);
        // Null when the directory is absent from the tree; getMetricsImpl relies on this null to
        // skip collection.
        return arrayTree.getDirectories().get(name);
    }


}
