/*
 * Turns the volumes held in a FlashArrayTree into monitored resources and gathers their capacity
 * and performance metrics. Discovery emits one resource key per entry of the tree's serial-keyed
 * volume map, and the name, metric, relationship and lookup methods recover the serial from a key
 * with VolumeResourceKeyBuilder and look the volume up in that same map. Metric collection fetches
 * space and performance data from the Rest2xClient by volume name. CollectorHelper converts byte
 * counts to GB or MB and microsecond latencies to ms. Capacity metrics carry the local clock time,
 * while performance metrics carry the sample time reported in the response.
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
import com.ralrara.vrops.adapter.helper.VSphereDataImporter;
import com.ralrara.vrops.adapter.helper.VolumeResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.PureRelationships;
import com.ralrara.vrops.adapter.model.Volume;
import com.ralrara.vrops.adapter.model.rest2x.ResourcePerformance;
import com.ralrara.vrops.adapter.model.rest2x.ResourceSpace;
import com.ralrara.vrops.adapter.model.rest2x.Space;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class FlashArrayVolumeRest2XCollector extends Collector {

  private final Logger logger;
  private final Rest2xClient rest2xClient;

  /**
   * Both arguments are checked with Preconditions.checkNotNull, so a null logger or client fails
   * at construction with a NullPointerException rather than during collection.
   */
  public FlashArrayVolumeRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
    this.logger = Preconditions.checkNotNull(logger);
    this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
  }

  @Override
  public String getResourceKind() {
    return "Volume";
  }

  @Override
  protected Collection<ResourceKey> discoverImpl(FlashArrayTree flashArrayTree) {
    // Every key is built from the volume together with this array id, so the same volume map
    // always yields keys tagged with the array being collected.
    String arrayId = flashArrayTree.getFlashArrayAttributes().getId();
    Collection<ResourceKey> volumes = Lists.newArrayList();
    // An empty volume map gives an empty, non-null collection.
    for (Volume volume : flashArrayTree.getVolumesBySerial().values()) {
      volumes.add(volume.toResourceKey(arrayId));
    }
    return volumes;
  }

  @Override
  protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
    // Taken once so the Details and Capacity metrics share one timestamp, and reused as the start
    // point for the elapsed time in the closing log line.
    final long currentTime = System.currentTimeMillis();

    Collection<MetricData> metrics = new ArrayList<>();

    String serial = VolumeResourceKeyBuilder.getSerial(resourceKey);

    // Same serial lookup as getActivePureObject; a serial missing from the map, such as a volume
    // gone since discovery, skips every REST call and returns an empty collection.
    Volume volume = flashArrayTree.getVolumesBySerial().get(serial);
    if (volume != null) {
      String volumeName = volume.getName();
      logger.debug(String.format("FlashArrayVolumeCollector[%s] start metrics collection", volumeName));

      // The serial is reported as a string value, taken from the resource key rather than from the
      // volume object.
      metrics.add(new MetricData(new MetricKey(true, "Details|Serial"), currentTime, serial));

      // A null space response skips only the capacity metrics; the performance request below is
      // still made.
      ResourceSpace volumeSpace = rest2xClient.getVolumeSpace(volumeName);
      if (volumeSpace != null) {
        addSpaceMetrics(currentTime, volumeSpace.space, metrics, volume);
      }
      
      // No null check here because addAverageIOMetrics ignores a null response itself.
      ResourcePerformance averageIOMetrics = rest2xClient.getVolumePerformance(volumeName);
      addAverageIOMetrics(averageIOMetrics, metrics);

      // The reported duration covers both REST calls and all metric building for this volume.
      logger.debug(String.format("FlashArrayVolumeCollector[%s] ends metrics collection, took %d ms",
              volumeName, System.currentTimeMillis() - currentTime));
    }
    return metrics;
  }

  @Override
  public Set<PureRelationships> getRelationships(ResourceKey resourceKey,
      FlashArrayTree flashArrayTree, Collection<ResourceKey> liveResources,
      VSphereDataImporter vSphereData) {
    // Starts from the base class's set and adds to it, so super.getRelationships must return a
    // modifiable set.
    Set<PureRelationships> relationshipsSet = super
        .getRelationships(resourceKey, flashArrayTree, liveResources, vSphereData);
    PureObject pureObject = getActivePureObject(resourceKey, flashArrayTree);
    if (null != pureObject) {
      // The tag is cast to ResourceKey, so whatever stores "vSphere.datastore" on the volume must
      // store a ResourceKey; a volume without the tag adds nothing.
      ResourceKey dataStoreResourceKey = (ResourceKey) pureObject.getTag("vSphere.datastore");
      if (null != dataStoreResourceKey) {
        // Adds one relationship keyed by the datastore whose list holds only this volume's key.
        relationshipsSet.add(new PureRelationships(dataStoreResourceKey, Arrays.asList(resourceKey)));
      }
    }
    return relationshipsSet;
  }

  @Override
  protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree data) {
    String serial = VolumeResourceKeyBuilder.getSerial(resourceKey);
    Volume volume = data.getVolumesBySerial().get(serial);
    // Returns null for a serial that is not in the volume map.
    return volume == null ? null : volume.getName();
  }

  @Override
  public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
    String serial = VolumeResourceKeyBuilder.getSerial(resourceKey);
    // May return null; getMetricsImpl and getRelationships both check for that before using the
    // result.
    return flashArrayTree.getVolumesBySerial().get(serial);
  }

  /**
   * Each metric is built inside a supplier handed to CollectorHelper.addIfNotNull, so it is added
   * to the list only through that helper; the last two metrics are instead guarded by an explicit
   * null check.
   */
  private static void addSpaceMetrics(final long currentTime, 
          Space spaceMetrics, Collection<MetricData> metrics, Volume volume) {
    if (spaceMetrics != null) {
        
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Snapshot_Space"),
              currentTime, CollectorHelper.toGB(spaceMetrics.snapshots.longValue())));
      
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Volume_Space"),
              currentTime, CollectorHelper.toGB(spaceMetrics.unique.longValue())));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Total_Used_Space"),
              currentTime, CollectorHelper.toGB(spaceMetrics.total_used.longValue())));

      // The reduction and thin provisioning values are passed through as floats with no unit
      // conversion.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Total_Reduction_Rate"),
              currentTime, spaceMetrics.total_reduction.floatValue()));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Data_Reduction_Rate"),
              currentTime, spaceMetrics.data_reduction.floatValue()));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Thin_Provisioning_Percent"),
              currentTime, spaceMetrics.thin_provisioning.floatValue()));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Provisioned_Space"),
              currentTime, CollectorHelper.toGB(spaceMetrics.total_provisioned.longValue())));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Snapshot_Percent_Of_Total_Space"),
              currentTime, getSnapshotPercentOfTotalSpace(spaceMetrics)));
      
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Total_Physical_Space"),
              currentTime, CollectorHelper.toGB(spaceMetrics.total_physical.longValue())));
      
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Snapshot_To_Total_Physical_Space"),
              currentTime, getSnapshotToTotalPhysicalSpace(spaceMetrics)));
      
      // The difference is taken in bytes before one GB conversion, e.g. 10 GB provisioned and 4 GB
      // physical gives 6 GB.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Capacity|Free_Space"),
              currentTime, CollectorHelper.toGB(spaceMetrics.total_provisioned.longValue()
                      - spaceMetrics.total_physical.longValue())));
      
      // Both values are unboxed in the arithmetic below, so they are checked for null first
      // instead of going through addIfNotNull.
      if (spaceMetrics.thin_provisioning != null && spaceMetrics.total_provisioned != null) {
        // Treats thin_provisioning as the unwritten fraction of provisioned space, e.g. 0.75 of
        // 400 GB leaves 100 GB of bytes before toGB; the product is truncated to a long first.
        final float hostWrittenInGB = CollectorHelper.toGB(
                (long) ((1 - spaceMetrics.thin_provisioning) * spaceMetrics.total_provisioned));

        metrics.add(new MetricData(new MetricKey("Capacity|Host_Written"),
                currentTime, hostWrittenInGB));

        // Subtracts the volume's datastore used space from the GB host-written figure directly,
        // with no conversion applied to that value.
        float deadSpace = hostWrittenInGB - (float) volume.getDatastoreUsedSpace(); 
        // Zero or negative results are reported as 0, e.g. 80 GB written against 100 GB used gives
        // -20 and is sent as 0.
        final float deadSpaceInGB = (deadSpace <= 0)? 0f : deadSpace;
          
        metrics.add(new MetricData(new MetricKey("Capacity|Dead_Space"),
                currentTime, deadSpaceInGB));
      }
    }
  }
  
  /**
   * A null response adds nothing; otherwise every metric uses the response's own time value, so
   * these points line up with the array's sample rather than the collection time.
   */
  private static void addAverageIOMetrics(ResourcePerformance averageIOMetrics, Collection<MetricData> metrics) {

    if (averageIOMetrics != null) {
      final long timeTick = averageIOMetrics.time;

      // Write_Operations metrics
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Write_Operations|Average_Writes_Per_Sec"),
              timeTick, averageIOMetrics.writes_per_sec.longValue()));

      // usec_per_write_op is in microseconds and is converted to ms by CollectorHelper.toMs.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Write_Operations|Average_Write_Latency"),
              timeTick, CollectorHelper.toMs(averageIOMetrics.usec_per_write_op.longValue())));

      // Bytes per second are converted to MB per second by CollectorHelper.toMB.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
              new MetricKey("Performance|Write_Operations|Average_Write_Throughput_per_Sec"),
              timeTick, CollectorHelper.toMB(averageIOMetrics.write_bytes_per_sec.longValue())));

      // The SAN latency uses its own per-operation microsecond field and the same ms conversion.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Write_Operations|Average_SAN_Write_Latency"),
              timeTick, CollectorHelper.toMs(averageIOMetrics.san_usec_per_write_op.longValue())));

      // Read_Operations metrics
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Read_Operations|Average_Read_Per_Sec"),
              timeTick, averageIOMetrics.reads_per_sec.longValue()));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Read_Operations|Average_Read_Latency"),
              timeTick, CollectorHelper.toMs(averageIOMetrics.usec_per_read_op.longValue())));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
              new MetricKey("Performance|Read_Operations|Average_Read_Throughput_Per_Sec"),
              timeTick, CollectorHelper.toMB(averageIOMetrics.read_bytes_per_sec.longValue())));

      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Read_Operations|Average_SAN_Read_Latency"),
              timeTick, CollectorHelper.toMs(averageIOMetrics.san_usec_per_read_op.longValue())));

      // Total_Io_Operations metrics
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Total_Io_Operations|Average_IOPS"),
              timeTick, averageIOMetrics.reads_per_sec.longValue() + averageIOMetrics.writes_per_sec.longValue()));

      // The read and write per-operation latencies weighted by the read and write rates, so 100
      // reads/s at 200 us and 100 writes/s at 300 us report 0.25 ms.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Total_Io_Operations|Average_Latency"),
              timeTick,
              CollectorHelper.toMs(CollectorHelper.averageLatency(averageIOMetrics.reads_per_sec.longValue(),
                      averageIOMetrics.usec_per_read_op.longValue(), averageIOMetrics.writes_per_sec.longValue(),
                      averageIOMetrics.usec_per_write_op.longValue()))));

      // Same read and write rate weighting as Average_Latency, but applied to the SAN
      // per-operation latencies.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey("Performance|Total_Io_Operations|Average_SAN_Latency"),
              timeTick,
              CollectorHelper.toMs(CollectorHelper.averageLatency(averageIOMetrics.reads_per_sec.longValue(),
                      averageIOMetrics.san_usec_per_read_op.longValue(), averageIOMetrics.writes_per_sec.longValue(),
                      averageIOMetrics.san_usec_per_write_op.longValue()))));

      // Read and write byte rates are summed in bytes before one MB conversion.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
              new MetricKey("Performance|Total_Io_Operations|Average_Throughput_Per_Sec"), timeTick,
              CollectorHelper.toMB(averageIOMetrics.read_bytes_per_sec.longValue()
                      + averageIOMetrics.write_bytes_per_sec.longValue())));
    }
  }

  /**
   * Percentage form, e.g. 50 snapshot over 200 physical gives 25.0; zero or negative total
   * physical returns 0 instead of dividing.
   */
  private static float getSnapshotPercentOfTotalSpace(Space volMetrics) {
    float snapshotPercentOfTotalSpace = 0;
    if (volMetrics.total_physical > 0) {
      // Multiplying by 100.0F makes the whole expression float arithmetic, so the percentage keeps
      // its fraction.
      snapshotPercentOfTotalSpace = (volMetrics.snapshots * 100.0F)/ volMetrics.total_physical;
    }
    return snapshotPercentOfTotalSpace;
  }
  
  /**
   * Ratio of snapshot space to total physical space, e.g. 50 over 200 gives 0.25; 0 when total
   * physical is zero or less.
   */
  private static float getSnapshotToTotalPhysicalSpace(Space volSpaceMetric) {
    float snapshotToTotalPhysicalSpace = 0;
    if (volSpaceMetric.total_physical > 0) {
      // The cast applies to snapshots before the division, so 50 over 200 gives 0.25 rather than
      // an integer quotient of 0.
      snapshotToTotalPhysicalSpace = (float) volSpaceMetric.snapshots/ volSpaceMetric.total_physical;
    }
    return snapshotToTotalPhysicalSpace;
  }
}
