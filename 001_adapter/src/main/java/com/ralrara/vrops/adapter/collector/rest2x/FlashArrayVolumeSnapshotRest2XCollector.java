/*
 * Exposes the volume snapshots in a FlashArrayTree as resources. Discovery walks
 * getVolumeSnapshots(), while name lookup and getActivePureObject use getVolumeSnapshotsBySerial()
 * keyed by the serial that SnapshotResourceKeyBuilder extracts from a key. A discovered key
 * therefore resolves only if its snapshot also appears in the serial map. The only metric produced
 * is the snapshot name, reported as a string value.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.SnapshotResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.VolumeSnapshot;

import java.util.ArrayList;
import java.util.Collection;

public class FlashArrayVolumeSnapshotRest2XCollector extends Collector {

  private final Logger logger;

  public FlashArrayVolumeSnapshotRest2XCollector(Logger logger) {
    this.logger = Preconditions.checkNotNull(logger);
  }

  @Override
  public String getResourceKind() {
    return "Snapshot";
  }

  @Override
  protected Collection<ResourceKey> discoverImpl(FlashArrayTree data) {
    // Each snapshot key is built with this array id.
    String arrayId = data.getFlashArrayAttributes().getId();

    Collection<ResourceKey> volumeSnapshots = Lists.newArrayList();

    for (VolumeSnapshot volumeSnapshot : data.getVolumeSnapshots().values()) {
      volumeSnapshots.add(volumeSnapshot.toResourceKey(arrayId));
    }

    return volumeSnapshots;
  }

  @Override
  protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree data) {
    final long currentTime = System.currentTimeMillis();
    Collection<MetricData> metrics = new ArrayList<>();

    // Reuses the serial lookup and casts the result to VolumeSnapshot; an unknown serial leaves
    // the metric list empty.
    VolumeSnapshot volumeSnapshot = (VolumeSnapshot) getActivePureObject(resourceKey, data);
    if (volumeSnapshot != null) {
      String volumeSnapshotName = volumeSnapshot.getName();

      // Stamped with the time captured at the start of the call.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|Name"), 
              currentTime, volumeSnapshotName));

      logger.debug(String.format("FlashArraySnapshotCollector[%s] start metrics collection", volumeSnapshotName));
    }
    return metrics;
  }

  @Override
  protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree data) {
    String serial = SnapshotResourceKeyBuilder.getSerial(resourceKey);
    VolumeSnapshot volumeSnapshot = data.getVolumeSnapshotsBySerial().get(serial);
    // Returns null when the serial has no snapshot in the map.
    return volumeSnapshot == null ? null : volumeSnapshot.getName();
  }

  @Override
  public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree data) {
    String serial = SnapshotResourceKeyBuilder.getSerial(resourceKey);
    return data.getVolumeSnapshotsBySerial().get(serial);
  }
}
