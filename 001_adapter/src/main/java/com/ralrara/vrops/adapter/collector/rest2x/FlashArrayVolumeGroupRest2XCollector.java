/*
 * Turns the volume groups of one FlashArray snapshot into monitored resources, then gathers
 * capacity and average I/O metrics for each one and links each to the virtual machines that use
 * it. Discovery and name lookup read only the FlashArrayTree snapshot, while metric collection
 * first confirms the group is still in that snapshot and only then makes two REST 2.x calls, one
 * for space and one for performance. Space metrics are stamped with the local clock at the start
 * of collection, and performance metrics with the time the array reports. Relationships extend the
 * base class set with VM-to-volume-group links from the vSphere importer.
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
import com.ralrara.vrops.adapter.helper.VolumeGroupResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.PureRelationships;
import com.ralrara.vrops.adapter.model.VolumeGroup;
import com.ralrara.vrops.adapter.model.rest2x.ResourcePerformance;
import com.ralrara.vrops.adapter.model.rest2x.ResourceSpace;
import com.ralrara.vrops.adapter.model.rest2x.Space;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Collect metrics for volume group entities using REST 2.X endpoint
 */
public class FlashArrayVolumeGroupRest2XCollector extends Collector {
  /**
   * Used only for debug messages that trace the start, size and duration of each metric
   * collection.
   */
  private final Logger logger;
  /**
   * Source of the per-group space and performance data, queried by volume group name on each
   * metric collection.
   */
  private final Rest2xClient rest2xClient;

  public FlashArrayVolumeGroupRest2XCollector(
      Logger logger,
      Rest2xClient rest2xClient
  ) {
    // Both dependencies are checked here, so a null argument fails at construction with a
    // NullPointerException rather than later during collection.
    this.logger = Preconditions.checkNotNull(logger);
    this.rest2xClient = Preconditions.checkNotNull(rest2xClient);
  }

  @Override
  public String getResourceKind() {
    // Resource kind reported to the base collector for every key this class produces.
    return "VolumeGroup";
  }

  @Override
  protected Collection<ResourceKey> discoverImpl(FlashArrayTree contextSnapshot) {
    // Every discovered key carries the array id, so groups with the same name on different arrays
    // give different keys.
    String arrayId = contextSnapshot.getFlashArrayAttributes().getId();
    Collection<ResourceKey> volumeGroups = Lists.newArrayList();

    // One key per entry in the snapshot's volume group map; an empty map yields an empty list.
    for (VolumeGroup volumeGroup : contextSnapshot.getVolumeGroups().values()) {
      volumeGroups.add(volumeGroup.toResourceKey(arrayId));
    }

    return volumeGroups;
  }

  @Override
  protected Collection<MetricData> getMetricsImpl(
      ResourceKey resourceKey, FlashArrayTree contextSnapshot
  ) {
    // Taken once so it serves both as the timestamp of all space metrics and as the start of the
    // elapsed time logged below.
    final long startTime = System.currentTimeMillis();
    final String volumeGroupName = VolumeGroupResourceKeyBuilder.getName(resourceKey);
    logger.debug(
        String.format(
            "FlashArrayVolumeGroupCollector[%s] start metrics collection", volumeGroupName
        )
    );
    Collection<MetricData> metrics = new ArrayList<>();

    // Returns null when the group is gone from the snapshot, which skips both REST calls and
    // yields an empty metric list.
    final VolumeGroup volumeGroup = (VolumeGroup)getActivePureObject(resourceKey, contextSnapshot);
    if (volumeGroup != null) {
      final ResourceSpace resourceSpace = rest2xClient.getVolumeGroupSpace(volumeGroupName);
      if (resourceSpace != null) {
        // The space payload is passed on even if its inner space object is null, because
        // addSpaceMetrics itself ignores a null.
        addSpaceMetrics(startTime, resourceSpace.space, metrics);
      }

      // Fetched whether or not the space call returned data; a null result adds no performance
      // metrics.
      final ResourcePerformance resourcePerformance = rest2xClient.getVolumeGroupPerformance(volumeGroupName);
      addAverageIOMetrics(resourcePerformance, metrics);

      logger.debug(
          String.format(
              "FlashArrayVolumeGroupCollector[%s] collected %d metrics, took %d ms",
              volumeGroup, metrics.size(), System.currentTimeMillis() - startTime
          )
      );
    } else {
      logger.debug(
          String.format(
              "FlashArrayVolumeGroupCollector[%s] resource no longer exist in context",
              volumeGroupName
          )
      );
    }

    return metrics;
  }

  @Override
  protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree contextSnapshot) {
    String volumeGroupName = VolumeGroupResourceKeyBuilder.getName(resourceKey);
    // A name absent from the snapshot maps to null instead of the name decoded from the key.
    return contextSnapshot.getVolumeGroups().containsKey(volumeGroupName)
        ? volumeGroupName : null;
  }

  @Nullable
  @Override
  public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree contextSnapshot) {
    String volumeGroupName = VolumeGroupResourceKeyBuilder.getName(resourceKey);
    // Plain map lookup by the name decoded from the key, so the result is null for any group not
    // in this snapshot.
    return contextSnapshot.getVolumeGroups().get(volumeGroupName);
  }

  /**
   * Each metric is built inside a lambda handed to CollectorHelper.addIfNotNull, so its value is
   * computed only when the helper calls it; byte counts go through toGB while ratios go through
   * unchanged.
   */
  private static void addSpaceMetrics(long currentTime, Space spaceMetrics, Collection<MetricData> metrics) {
    if (spaceMetrics != null) {
      CollectorHelper.addIfNotNull(
          metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Snapshot_Space"),
              currentTime,
              CollectorHelper.toGB(spaceMetrics.snapshots)
          )
      );
      CollectorHelper.addIfNotNull(
          metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Volume_Space"),
              currentTime,
              CollectorHelper.toGB(spaceMetrics.unique)
          )
      );

      // Total physical and free space are added only when total physical space is present, since
      // free space is derived from it.
      if (spaceMetrics.total_physical != null) {
        CollectorHelper.addIfNotNull(
            metrics,
            () -> new MetricData(
                new MetricKey("Capacity|Total_Physical_Space"),
                currentTime,
                CollectorHelper.toGB(spaceMetrics.total_physical)
            )
        );

        // Free space is provisioned minus physical space; for example 500 provisioned and 120
        // physical give 380 before the GB conversion.
        CollectorHelper.addIfNotNull(
            metrics,
            () -> new MetricData(
                new MetricKey("Capacity|Free_Space"),
                currentTime,
                CollectorHelper.toGB(spaceMetrics.total_provisioned - spaceMetrics.total_physical)
            )
        );
      }
      // Total used space is optional in the payload and is skipped when absent.
      if(spaceMetrics.total_used != null) {
        CollectorHelper.addIfNotNull(
            metrics,
            () -> new MetricData(
                new MetricKey("Capacity|Total_Used_Space"),
                currentTime,
                CollectorHelper.toGB(spaceMetrics.total_used)
            )
        );
      }

      // Reduction rates and thin provisioning are reported as given by the array, with no unit
      // conversion.
      CollectorHelper.addIfNotNull(
          metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Total_Reduction_Rate"),
              currentTime,
              spaceMetrics.total_reduction
          )
      );
      CollectorHelper.addIfNotNull(
          metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Data_Reduction_Rate"),
              currentTime,
              spaceMetrics.data_reduction
          )
      );
      CollectorHelper.addIfNotNull(
          metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Thin_Provisioning_Percent"),
              currentTime,
              spaceMetrics.thin_provisioning
          )
      );

      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Provisioned_Space"),
              currentTime,
              CollectorHelper.toGB(spaceMetrics.total_provisioned)
          )
      );

      // Same snapshot-to-physical relation as the next metric but scaled to a percentage, so 30
      // and 120 give 25 here and 0.25 there.
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Snapshot_Percent_Of_Total_Space"),
              currentTime,
              getSnapshotPercentOfTotalSpace(spaceMetrics)
          )
      );

      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Capacity|Snapshot_To_Total_Physical_Space"),
              currentTime,
              getSnapshotToTotalPhysicalSpace(spaceMetrics)
          )
      );
    }
  }

  /**
   * Every performance metric shares the sample time reported by the array, not the local clock
   * used for space metrics.
   */
  private static void addAverageIOMetrics(ResourcePerformance averageIOMetrics, Collection<MetricData> metrics) {
    if (averageIOMetrics != null) {
      long timeTick = averageIOMetrics.time;

      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Write_Operations|Average_Writes_Per_Sec"),
              timeTick,
              averageIOMetrics.writes_per_sec
          )
      );
      // Latencies arrive in microseconds per operation and are converted to milliseconds;
      // throughput arrives in bytes per second and is converted to MB.
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Write_Operations|Average_Write_Latency"),
              timeTick,
              CollectorHelper.toMs(averageIOMetrics.usec_per_write_op)
          )
      );
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Write_Operations|Average_Write_Throughput_per_Sec"),
              timeTick,
              CollectorHelper.toMB(averageIOMetrics.write_bytes_per_sec)
          )
      );
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Write_Operations|Average_SAN_Write_Latency"),
              timeTick,
              CollectorHelper.toMs(averageIOMetrics.san_usec_per_write_op)
          )
      );

      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Read_Operations|Average_Read_Per_Sec"),
              timeTick,
              averageIOMetrics.reads_per_sec
          )
      );
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Read_Operations|Average_Read_Latency"),
              timeTick,
              CollectorHelper.toMs(averageIOMetrics.usec_per_read_op)
          )
      );
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Read_Operations|Average_Read_Throughput_Per_Sec"),
              timeTick,
              CollectorHelper.toMB(averageIOMetrics.read_bytes_per_sec)
          )
      );
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Read_Operations|Average_SAN_Read_Latency"),
              timeTick,
              CollectorHelper.toMs(averageIOMetrics.san_usec_per_read_op)
          )
      );

      // Total IOPS is the sum of read and write rates; for example 100 reads and 50 writes per
      // second give 150.
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Total_Io_Operations|Average_IOPS"),
              timeTick,
              averageIOMetrics.reads_per_sec + averageIOMetrics.writes_per_sec
          )
      );

      // The latency values are weighted by the read and write rates. Example: 400 us read and
      // 600 us write at equal rates give 500 us before conversion to ms.
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Total_Io_Operations|Average_Latency"),
              timeTick,
              CollectorHelper.toMs(CollectorHelper.averageLatency(averageIOMetrics.reads_per_sec, averageIOMetrics.usec_per_read_op,
                  averageIOMetrics.writes_per_sec, averageIOMetrics.usec_per_write_op))
          )
      );
      // Same rate-weighted average as the previous metric but over the SAN latency fields.
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Total_Io_Operations|Average_SAN_Latency"),
              timeTick,
              CollectorHelper.toMs(CollectorHelper.averageLatency(averageIOMetrics.reads_per_sec, averageIOMetrics.san_usec_per_read_op,
                  averageIOMetrics.writes_per_sec, averageIOMetrics.san_usec_per_write_op))
          )
      );
      // Read and write byte rates are added before conversion, so the MB figure covers both
      // directions.
      CollectorHelper.addIfNotNull(metrics,
          () -> new MetricData(
              new MetricKey("Performance|Total_Io_Operations|Average_Throughput_Per_Sec"),
              timeTick,
              CollectorHelper.toMB(averageIOMetrics.read_bytes_per_sec + averageIOMetrics.write_bytes_per_sec)
          )
      );
    }
  }

  /**
   * Percentage of total physical space taken by snapshots, or 0 when total physical is null or not
   * positive; for example snapshots 30 and total_physical 120 give 25.0.
   */
  private static float getSnapshotPercentOfTotalSpace(Space volMetrics) {
    float snapshotPercentOfTotalSpace = 0.0f;
    if (volMetrics.total_physical != null && volMetrics.total_physical > 0) {
      // Multiplying by 100.0f first forces float arithmetic so the division keeps its fractional
      // part.
      snapshotPercentOfTotalSpace = (volMetrics.snapshots * 100.0f) / volMetrics.total_physical;
    }
    return snapshotPercentOfTotalSpace;
  }

  /**
   * Ratio of snapshot space to total physical space; 0 when total physical is not positive.
   * Example: snapshots 30 and total_physical 120 give 0.25.
   */
  private static float getSnapshotToTotalPhysicalSpace(Space volSpaceMetric) {
    float snapshotToTotalPhysicalSpace = 0.0f;
    if (volSpaceMetric.total_physical > 0) {
      // The cast to float keeps the division from truncating to a whole number.
      snapshotToTotalPhysicalSpace = (float) volSpaceMetric.snapshots / volSpaceMetric.total_physical;
    }
    return snapshotToTotalPhysicalSpace;
  }

  @Override
  public Set<PureRelationships> getRelationships(
      ResourceKey resourceKey,
      FlashArrayTree contextSnapshot,
      Collection<ResourceKey> allFlashArrayResourceKeys,
      VSphereDataImporter vSphereDataImporter
  ) {
    // The set from the base class is extended in place and returned, so relationships built there
    // are kept.
    final Set<PureRelationships> relationshipsSet = super.getRelationships(
        resourceKey,
        contextSnapshot,
        allFlashArrayResourceKeys,
        vSphereDataImporter
    );

    final Map<ResourceKey, Set<ResourceKey>> vmVolumeGroupMap = vSphereDataImporter.getVMVolumeGroupMap(resourceKey);
    // Each entry pairs one VM key with the volume group keys it relates to and becomes one
    // PureRelationships.
    for (Map.Entry<ResourceKey, Set<ResourceKey>> vmVolumeGroup : vmVolumeGroupMap.entrySet()) {
      relationshipsSet.add(new PureRelationships(vmVolumeGroup.getKey(), vmVolumeGroup.getValue()));
    }

    return relationshipsSet;
  }
}
