/*
 * Builds array-level metrics for the FlashArrayInstance resource from a REST 2.x client. The
 * metrics cover capacity, Ethernet and Fibre Channel interface rates, the Purity version,
 * per-sample I/O performance and replication links. getMetricsImpl makes all the REST reads and
 * passes each result to a private add method. Every add method appends to the same list, so the
 * order of those calls is the order of the returned metrics. Most add methods skip their block
 * when their input is null, but the replication step always adds its two metrics. Discovery yields
 * no keys, the name is read from the key, and the active object is the tree's array attributes.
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
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.Array;
import com.ralrara.vrops.adapter.model.rest2x.ArrayConnection;
import com.ralrara.vrops.adapter.model.rest2x.ArrayPerformance;
import com.ralrara.vrops.adapter.model.rest2x.ArraySpace;
import com.ralrara.vrops.adapter.model.rest2x.NetworkInterfacePerformance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Collector for the array itself. It reads live data through the client rather than from the
 * inventory tree, which supplies only the array name and attributes.
 */
public class FlashArrayRest2XCollector extends Collector {

  /**
   * Used only for debug lines at the start and end of each metrics collection.
   */
  private final Logger logger;
  /**
   * Source of all five REST reads made by each getMetricsImpl call.
   */
  private final Rest2xClient rest2xClient;

  public FlashArrayRest2XCollector(Logger logger, Rest2xClient rest2xClient) {
    // Fails at construction with a NullPointerException when logger is null, instead of on the
    // first log call.
    this.logger = Preconditions.checkNotNull(logger);
    this.rest2xClient = rest2xClient;
  }

  @Override
  public String getResourceKind() {
    return "FlashArrayInstance";
  }

  @Override
  protected Collection<ResourceKey> discoverImpl(final FlashArrayTree inventory) {
    // This collector never reports resources during discovery, so an empty list is returned for
    // any tree.
    return Collections.emptyList();
  }

  /** Metrics for FlashArray Resource */
  @Override
  protected Collection<MetricData> getMetricsImpl(
      final ResourceKey resource, final FlashArrayTree inventory) {
    // The array name is only used in log text, but the inventory and its attributes must be
    // non-null or this line throws before any REST call is made.
    String flashArrayName = inventory.getFlashArrayAttributes().getArrayName();
    logger.debug(String.format("FlashArrayCollector[%s] start metrics collection", flashArrayName));
    // Serves as the timestamp for the space and version metrics and as the base of the elapsed
    // time logged at the end, so that time includes the REST calls.
    long startTime = System.currentTimeMillis();

    // Single accumulator passed to every add step. Nothing is deduplicated, so each step's metrics
    // are simply appended in call order.
    final ArrayList<MetricData> metrics = Lists.newArrayList();
    // These four reads are made before any metric is built; the network performance read follows
    // later. Any result may be null, and each add step checks its own input.
    Array array = rest2xClient.getArray();
    ArraySpace arraySpace = rest2xClient.getArraySpace();
    List<ArrayPerformance> arrayPerformances = rest2xClient.listArrayPerformance();
    List<ArrayConnection> arrayConnections = rest2xClient.listArrayConnections();

    // Space metrics
    addSpaceMetrics(startTime, metrics, arraySpace);

    // Network performance
    NetworkInterfacePerformance networkInterfacePerformance =
        rest2xClient.getNetworkInterfacePerformance();
    // Metrics from this step carry the sample's own time rather than startTime.
    addNetworkInterfacePerformanceMetrics(networkInterfacePerformance, metrics);

    // Array details
    if (array != null) {
      // Purity version is reported only when the array read returned an object.
      CollectorHelper.addIfNotNull(
          metrics, () -> new MetricData(new MetricKey(true, "Details|Purity_Version"), startTime, array.version));
    }

    // Adds one set of I/O metrics per performance sample, so several samples produce repeated keys
    // with different timestamps.
    addIOMetricsAverage(arrayPerformances, metrics);
    // Runs last and always appends two metrics, even when the connection read returned null.
    addReplicationMetrics(arrayConnections, metrics);

    // Count and duration cover every add step above.
    logger.debug(
        String.format(
            "FlashArrayCollector[%s] collected %d metrics, took %d ms",
            flashArrayName, metrics.size(), System.currentTimeMillis() - startTime));

    return metrics;
  }

  /** Adding replication metrics */
  private void addReplicationMetrics(List<ArrayConnection> arrayConnections, ArrayList<MetricData> metrics) {
    // Clock read here rather than reusing startTime, so these two metrics carry a slightly later
    // timestamp than the space metrics.
    long timeTick = System.currentTimeMillis();
    // Defaults used when the connection list is null or empty: "None" and "False".
    String replConnectedArray = "None";
    String isReplicated = "False";
    List<String> connectedArrayList = new ArrayList<>();
    if (arrayConnections != null && !arrayConnections.isEmpty()) {
      // Names keep the list order; a null name becomes the text "null" through String.valueOf on
      // the join.
      for (ArrayConnection connection: arrayConnections) {
        connectedArrayList.add(connection.name);
      }
      isReplicated = "True";
      // Example: connections named A and B give "A,B", and IsReplicated becomes "True".
      replConnectedArray = connectedArrayList.stream().map(String::valueOf).collect(
          Collectors.joining(","));
    }
    metrics.add(new MetricData(new MetricKey(true, "Replication|Connected_Array"), timeTick, replConnectedArray));
    metrics.add(new MetricData(new MetricKey(true, "Replication|IsReplicated"), timeTick, isReplicated));
  }

  @Override
  protected String getNameImpl(final ResourceKey resource, final FlashArrayTree inventory) {
    // Takes the name straight from the key with no lookup in the tree, unlike the target-array and
    // VM collectors.
    return resource.getResourceName();
  }

  @Override
  public PureObject getActivePureObject(final ResourceKey resource, final FlashArrayTree inventory) {
    // Returns the array attributes for any key, since this kind has one resource per tree.
    return inventory.getFlashArrayAttributes();
  }

  /**
   * All values carry currentTime. Byte counts go through toGB, while ratios and percentages are
   * passed as floats. The block is skipped when the space read or its nested space object is null.
   */
  private void addSpaceMetrics(
      final long currentTime, final Collection<MetricData> metrics, final ArraySpace arraySpace) {
    if (arraySpace != null && arraySpace.space != null) {
      // Each metric is built inside a supplier lambda, so the field reads and conversions run
      // inside addIfNotNull and not here.
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Shared_Space"),
                  currentTime,
                  CollectorHelper.toGB(arraySpace.space.shared.longValue())));
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|System_Space"),
                  currentTime,
                  CollectorHelper.toGB(arraySpace.space.system.longValue())));
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Snapshot_Space"),
                  currentTime,
                  CollectorHelper.toGB(arraySpace.space.snapshots.longValue())));
      // Total capacity comes from the outer capacity field, not from the nested space object like
      // the others.
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Total_Space"),
                  currentTime,
                  CollectorHelper.toGB(arraySpace.capacity.longValue())));

      // Total physical space feeds Used_Percent and Free_Space below.
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Total_Physical_Space"),
                  currentTime,
                  CollectorHelper.toGB(arraySpace.space.total_physical.longValue())));
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Total_Used_Space"),
                  currentTime,
                  CollectorHelper.toGB(arraySpace.space.total_used.longValue())));
      // Reduction ratios are sent as unconverted floats.
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Data_Reduction_Rate"),
                  currentTime,
                  arraySpace.space.data_reduction.floatValue()));
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Total_Reduction_Rate"),
                  currentTime,
                  arraySpace.space.total_reduction.floatValue()));

      // Volume space is taken from the unique field.
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Volume_Space"), currentTime,
                  CollectorHelper.toGB(arraySpace.space.unique.longValue())));
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Thin_Provisioning_Percent"),
                  currentTime,
                  arraySpace.space.thin_provisioning.floatValue()));
      // Used percent is physical used divided by capacity, times 100, as float arithmetic. For
      // example, 250 and 1000 give 25.0. A zero capacity yields Infinity or NaN, not an exception,
      // because the division is between floats.
      CollectorHelper.addIfNotNull(
          metrics,
          () ->
              new MetricData(
                  new MetricKey("Capacity|Used_Percent"),
                  currentTime,
                  arraySpace.space.total_physical.longValue() * 100.0F / arraySpace.capacity.longValue()));

      // Free and provisioned space are only reported when total_provisioned is present, even
      // though Free_Space itself does not read it.
      if (arraySpace.space.total_provisioned != null) {
        // Free space is capacity minus physical used, converted after the subtraction. For
        // example, 1000 minus 250 gives 750 before toGB.
        CollectorHelper.addIfNotNull(
            metrics,
            () ->
                new MetricData(
                    new MetricKey("Capacity|Free_Space"),
                    currentTime,
                    CollectorHelper.toGB(arraySpace.capacity.longValue()
                        - arraySpace.space.total_physical.longValue())));
        // Added directly and computed eagerly, not through addIfNotNull; total_provisioned was
        // checked non-null above.
        metrics.add(
            new MetricData(
                new MetricKey("Capacity|Provisioned_Space"),
                currentTime,
                CollectorHelper.toGB(arraySpace.space.total_provisioned.longValue())));
      }
    }
  }

  /**
   * Emits 12 metrics per sample, grouped as 4 write, 4 read and 4 combined. A null list adds
   * nothing.
   */
  private static void addIOMetricsAverage(List<ArrayPerformance> arrayPerformances, Collection<MetricData> metrics) {
    if (arrayPerformances != null) {
      for (ArrayPerformance arrayPerformance: arrayPerformances) {
        // Each sample's own time field stamps its metrics, so samples stay distinguishable in the
        // shared list.
        long timeTick = arrayPerformance.time;
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Average_Writes_Per_Sec"),
            timeTick,
            arrayPerformance.writes_per_sec.longValue()));
        // Per-operation latencies arrive in microseconds and are converted with toMs.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Average_Write_Latency"),
            timeTick,
            CollectorHelper.toMs(arrayPerformance.usec_per_write_op.longValue())));
        // Byte rates are converted with toMB.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Average_Write_Throughput_per_Sec"),
            timeTick,
            CollectorHelper.toMB(arrayPerformance.write_bytes_per_sec.longValue())));
        // SAN latency uses the san_ fields, kept separate from the overall per-op latency.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Write_Operations|Average_SAN_Write_Latency"),
            timeTick,
            CollectorHelper.toMs(arrayPerformance.san_usec_per_write_op.longValue())));
        // Read metrics mirror the four write metrics, using the read fields.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Average_Read_Per_Sec"),
            timeTick,
            arrayPerformance.reads_per_sec.longValue()));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Average_Read_Latency"),
            timeTick, CollectorHelper.toMs(arrayPerformance.usec_per_read_op.longValue())));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Average_Read_Throughput_Per_Sec"),
            timeTick,
            CollectorHelper.toMB(arrayPerformance.read_bytes_per_sec.longValue())));
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Read_Operations|Average_SAN_Read_Latency"),
            timeTick,
            CollectorHelper.toMs(arrayPerformance.san_usec_per_read_op.longValue())));
        // Total average I/O
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Average_IOPS"),
            timeTick,
            arrayPerformance.reads_per_sec.longValue() + arrayPerformance.writes_per_sec.longValue()));
        // The combined latency is the read and write per-operation latencies weighted by the read
        // and write rates. For example, 400 µs and 600 µs at equal rates give 500 µs before
        // conversion to ms.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Average_Latency"),
            timeTick,
            CollectorHelper.toMs(CollectorHelper.averageLatency(arrayPerformance.reads_per_sec.longValue(),
                arrayPerformance.usec_per_read_op.longValue(), arrayPerformance.writes_per_sec.longValue(),
                arrayPerformance.usec_per_write_op.longValue()))));
        // Same rate weighting as Average_Latency, but with the SAN per-operation latencies.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Average_SAN_Latency"),
            timeTick,
            CollectorHelper.toMs(CollectorHelper.averageLatency(arrayPerformance.reads_per_sec.longValue(),
                arrayPerformance.san_usec_per_read_op.longValue(), arrayPerformance.writes_per_sec.longValue(),
                arrayPerformance.san_usec_per_write_op.longValue()))));
        // Bytes are summed before conversion, so one toMB call covers both directions.
        CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
            new MetricKey("Performance|Total_Io_Operations|Average_Throughput_Per_Sec"),
            timeTick,
            CollectorHelper.toMB(arrayPerformance.read_bytes_per_sec.longValue()
                + arrayPerformance.write_bytes_per_sec.longValue())));
      }
    }
  }

  /**
   * Adds Ethernet and Fibre Channel counters from one interface sample, all under the same
   * timestamp. A null sample adds nothing.
   */
  private static void addNetworkInterfacePerformanceMetrics(
      NetworkInterfacePerformance networkInterfacePerformance, Collection<MetricData> metrics) {
    if (networkInterfacePerformance != null) {
      // The timestamp comes from the sample, not the local clock.
      long timeTick = networkInterfacePerformance.time;
      // Ethernet counters are passed through unconverted as long values.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Other_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.other_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Received_Bytes_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.received_bytes_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Received_Crc_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.received_crc_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Received_Frame_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.received_frame_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Received_Packets_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.received_packets_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Total_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.total_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Transmitted_Bytes_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.transmitted_bytes_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Transmitted_Carrier_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.transmitted_carrier_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Transmitted_Dropped_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.transmitted_dropped_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|ETH|Transmitted_Packets_Per_Sec"),
          timeTick,
          networkInterfacePerformance.eth.transmitted_packets_per_sec.longValue()));
      // Fibre Channel counters follow, drawn from the fc group and likewise unconverted.
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Received_Bytes_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.received_bytes_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Received_Crc_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.received_crc_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Total_Errors_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.total_errors_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Transmitted_Bytes_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.transmitted_bytes_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Received_Frames_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.received_frames_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Received_Link_Failures_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.received_link_failures_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Received_Loss_Of_Signal_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.received_loss_of_signal_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Received_Loss_Of_Sync_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.received_loss_of_sync_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Transmitted_Frames_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.transmitted_frames_per_sec.longValue()));
      CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
          new MetricKey("Performance|Total_Io_Operations|Network_Interfaces|FC|Transmitted_Invalid_Words_Per_Sec"),
          timeTick,
          networkInterfacePerformance.fc.transmitted_invalid_words_per_sec.longValue()));
    }
  }
}
