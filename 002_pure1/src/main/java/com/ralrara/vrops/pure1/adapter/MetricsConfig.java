/*
 * Holds a static lookup table from Pure1 metric name strings to a MetricConversion that gives the
 * vROps MetricKey to report under, a function turning a PureMetricDataPoint into a Double, and a
 * resolution in milliseconds. Callers look a name up in conversions and, when an entry exists,
 * apply its valueConversionFunction to each data point and report under its key and resolution.
 * Performance metrics use five-minute resolution, while data reduction and space metrics use one
 * day. The map and the three lambdas are static state built once at class load and shared by every
 * caller.
 */
package com.ralrara.vrops.pure1.adapter;

import com.integrien.alive.common.adapter3.MetricKey;
import com.ralrara.vrops.pure1.dto.PureMetricDataPoint;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Maps Pure1 metric names to the metric key, value conversion and resolution used for them.
 */
public class MetricsConfig {

    /**
     * Multiplies the raw value by 100, so 0.42 becomes 42.0; the 100. literal keeps the arithmetic
     * in double. In this table only ARRAY_TOTAL_LOAD uses it.
     */
    static Function<PureMetricDataPoint, Double> toPercentValue = (value) -> value.value * 100.;
    /**
     * Returns the raw value unchanged, so latency and time metrics report in the same unit as
     * their _us source names.
     */
    static Function<PureMetricDataPoint, Double> identity = value -> value.value;
    /**
     * Divides by 1024 three times, that is by 2^30, reading the raw value as bytes: 5368709120
     * becomes 5.0. All three functions dereference the data point, so a null point throws
     * NullPointerException.
     */
    static Function<PureMetricDataPoint, Double> toGB = (value) -> value.value / 1024. / 1024. / 1024.;


    /**
     * Bundles the target key, value conversion and sampling interval for one Pure1 metric; its
     * fields are public and not final.
     */
    public static class MetricConversion {


        /**
         * Stores the arguments as given, with no null checks.
         */
        public  MetricConversion(MetricKey key, Function<PureMetricDataPoint, Double> valueConversionFunction, long resolution)  {
            this.valueConversionFunction= valueConversionFunction;
            this.key = key;
            this.resolution = resolution;
        }

        /**
         * Wraps the display string in a MetricKey; names such as "Write|IOPS" are passed to
         * MetricKey with the "|" unchanged.
         */
        public MetricConversion(String key, Function<PureMetricDataPoint, Double> valueConversionFunction, long resolution)  {
            this(new MetricKey(key), valueConversionFunction, resolution);
        }


        /**
         * Applied to each incoming data point to produce the number reported under key.
         */
        public Function<PureMetricDataPoint, Double> valueConversionFunction;
        public MetricKey key;
        /**
         * Interval in milliseconds, taken from FIVE_MINS or ONE_DAY in this table.
         */
        public long resolution;
    }


    /**
     * These strings are the keys of conversions; HashMap lookup is exact and case-sensitive, so a
     * name that differs in case or suffix finds no entry.
     */
    public static final String ARRAY_TOTAL_LOAD = "array_total_load";
    public static final String ARRAY_OTHER_IOPS = "array_other_iops";
    public static final String ARRAY_OTHER_LATENCY_US = "array_other_latency_us";
    public static final String ARRAY_QUEUE_DEPTH = "array_queue_depth";
    public static final String ARRAY_WRITE_BANDWIDTH = "array_write_bandwidth";
    public static final String ARRAY_WRITE_IOPS = "array_write_iops";
    /**
     * The constant name drops the _US suffix but its value keeps it; lookups use the value.
     */
    public static final String ARRAY_WRITE_LATENCY = "array_write_latency_us";
    public static final String ARRAY_WRITE_QOS_RATE_LIMIT_TIME = "array_write_qos_rate_limit_time_us";
    public static final String ARRAY_WRITE_QUEUE_TIME = "array_write_queue_time_us";
    public static final String ARRAY_WRITE_SAN_TIME = "array_write_san_time_us";
    public static final String ARRAY_WRITE_SERVICE_TIME = "array_write_service_time_us";
    public static final String ARRAY_READ_BANDWIDTH = "array_read_bandwidth";
    public static final String ARRAY_READ_IOPS = "array_read_iops";
    public static final String ARRAY_READ_LATENCY = "array_read_latency_us";
    public static final String ARRAY_READ_QOS_RATE_LIMIT_TIME = "array_read_qos_rate_limit_time_us";
    public static final String ARRAY_READ_QUEUE_TIME = "array_read_queue_time_us";
    public static final String ARRAY_READ_SAN_TIME = "array_read_san_time_us";
    public static final String ARRAY_READ_SERVICE_TIME = "array_read_service_time_us";

    public static final String ARRAY_MIRRORED_WRITE_BANDWIDTH = "array_mirrored_write_bandwidth";
    public static final String ARRAY_MIRRORED_WRITE_IOPS = "array_mirrored_write_iops";
    public static final String ARRAY_MIRRORED_WRITE_LATENCY = "array_mirrored_write_latency_us";
    public static final String ARRAY_MIRRORED_WRITE_QOS_RATE_LIMIT_TIME = "array_mirrored_write_qos_rate_limit_time_us";
    public static final String ARRAY_MIRRORED_WRITE_QUEUE_TIME = "array_mirrored_write_queue_time_us";
    public static final String ARRAY_MIRRORED_WRITE_SAN_TIME = "array_mirrored_write_san_time_us";
    public static final String ARRAY_MIRRORED_WRITE_SERVICE_TIME = "array_mirrored_write_service_time_us";

    /**
     * A ratio, so it passes through identity at daily resolution rather than being converted to
     * GB.
     */
    public static final String ARRAY_DATA_REDUCTION = "array_data_reduction";

    /**
     * The space metrics below are byte counts that the table converts to GB with toGB.
     */
    public static final String ARRAY_EFFECTIVE_USED_SPACE =  "array_effective_used_space";
    public static final String ARRAY_FILE_SYSTEM_SPACE =  "array_file_system_space";
    public static final String ARRAY_OBJECT_STORE_SPACE =  "array_object_store_space";
    public static final String ARRAY_REPLICATION_SPACE =  "array_replication_space";
    public static final String ARRAY_SHARED_SPACE =  "array_shared_space";
    public static final String ARRAY_SNAPSHOT_SPACE =  "array_snapshot_space";
    public static final String ARRAY_SYSTEM_SPACE =  "array_system_space";
    public static final String ARRAY_TOTAL_CAPACITY =  "array_total_capacity";
    public static final String ARRAY_UNIQUE_SPACE =  "array_unique_space";
    public static final String ARRAY_VOLUME_SPACE =  "array_volume_space";

    /**
     * Equals 300000 ms.
     */
    public static final long FIVE_MINS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Equals 86400000 ms.
     */
    public static final long ONE_DAY = TimeUnit.DAYS.toMillis(1);


    /**
     * Double-brace initialisation builds an anonymous HashMap subclass and fills it in its
     * instance initialiser when the class loads. All 36 names are distinct, so no put overwrites
     * another; get returns null for a name not listed. The map stays mutable, so entries added or
     * replaced later are seen by every caller.
     */
    public static Map<String, MetricConversion> conversions = new HashMap<String, MetricConversion>() {
        {
            // The one percentage metric: a raw 0.35 is reported as 35.0 under "Load Metric".
            put(ARRAY_TOTAL_LOAD, new MetricConversion("Load Metric", toPercentValue, FIVE_MINS));
            put(ARRAY_OTHER_IOPS, new MetricConversion("Other IOPS", identity, FIVE_MINS));
            put(ARRAY_OTHER_LATENCY_US, new MetricConversion("Other Latency", identity, FIVE_MINS));
            put(ARRAY_QUEUE_DEPTH, new MetricConversion("IOPS Queue Depth", identity, FIVE_MINS));

            // Write, read and mirrored-write groups each map the same seven measures to keys under
            // their own prefix.
            put(ARRAY_WRITE_BANDWIDTH, new MetricConversion("Write|Bandwidth", identity, FIVE_MINS));
            put(ARRAY_WRITE_IOPS, new MetricConversion("Write|IOPS", identity, FIVE_MINS));
            put(ARRAY_WRITE_LATENCY, new MetricConversion("Write|Latency", identity, FIVE_MINS));
            put(ARRAY_WRITE_QOS_RATE_LIMIT_TIME, new MetricConversion("Write|Average QoS rate limit time", identity, FIVE_MINS));
            put(ARRAY_WRITE_QUEUE_TIME, new MetricConversion("Write|Queue time", identity, FIVE_MINS));
            put(ARRAY_WRITE_SAN_TIME, new MetricConversion("Write|SAN time", identity, FIVE_MINS));
            put(ARRAY_WRITE_SERVICE_TIME, new MetricConversion("Write|Service time", identity, FIVE_MINS));

            put(ARRAY_READ_BANDWIDTH, new MetricConversion("Read|Bandwidth", identity, FIVE_MINS));
            put(ARRAY_READ_IOPS, new MetricConversion("Read|IOPS", identity, FIVE_MINS));
            put(ARRAY_READ_LATENCY, new MetricConversion("Read|Latency", identity, FIVE_MINS));
            put(ARRAY_READ_QOS_RATE_LIMIT_TIME, new MetricConversion("Read|Average QoS rate limit time", identity, FIVE_MINS));
            put(ARRAY_READ_QUEUE_TIME, new MetricConversion("Read|Queue time", identity, FIVE_MINS));
            put(ARRAY_READ_SAN_TIME, new MetricConversion("Read|SAN time", identity, FIVE_MINS));
            put(ARRAY_READ_SERVICE_TIME, new MetricConversion("Read|Service time", identity, FIVE_MINS));

            put(ARRAY_MIRRORED_WRITE_BANDWIDTH, new MetricConversion("Mirrored write|Bandwidth", identity, FIVE_MINS));
            put(ARRAY_MIRRORED_WRITE_IOPS, new MetricConversion("Mirrored write|IOPS", identity, FIVE_MINS));
            put(ARRAY_MIRRORED_WRITE_LATENCY, new MetricConversion("Mirrored write|Latency", identity, FIVE_MINS));
            put(ARRAY_MIRRORED_WRITE_QOS_RATE_LIMIT_TIME, new MetricConversion("Mirrored write|Average QoS rate limit time", identity, FIVE_MINS));
            put(ARRAY_MIRRORED_WRITE_QUEUE_TIME, new MetricConversion("Mirrored write|Queue time", identity, FIVE_MINS));
            put(ARRAY_MIRRORED_WRITE_SAN_TIME, new MetricConversion("Mirrored write|SAN time", identity, FIVE_MINS));
            put(ARRAY_MIRRORED_WRITE_SERVICE_TIME, new MetricConversion("Mirrored write|Service time", identity, FIVE_MINS));

            // Reported once per day, unscaled.
            put(ARRAY_DATA_REDUCTION, new MetricConversion("Data reduction", identity, ONE_DAY));

            // Space entries all use toGB and daily resolution, so 1073741824 bytes is reported as
            // 1.0.
            put(ARRAY_EFFECTIVE_USED_SPACE, new MetricConversion("Effective used space", toGB, ONE_DAY));
            put(ARRAY_FILE_SYSTEM_SPACE, new MetricConversion("File system space", toGB, ONE_DAY));
            put(ARRAY_OBJECT_STORE_SPACE, new MetricConversion("Object store space", toGB, ONE_DAY));
            put(ARRAY_REPLICATION_SPACE, new MetricConversion("Replication space", toGB, ONE_DAY));
            put(ARRAY_SHARED_SPACE, new MetricConversion("Shared space", toGB, ONE_DAY));
            put(ARRAY_SNAPSHOT_SPACE, new MetricConversion("Snapshot space", toGB, ONE_DAY));
            put(ARRAY_SYSTEM_SPACE, new MetricConversion("System space", toGB, ONE_DAY));
            put(ARRAY_TOTAL_CAPACITY, new MetricConversion("Total capacity", toGB, ONE_DAY));
            put(ARRAY_UNIQUE_SPACE, new MetricConversion("Unique space", toGB, ONE_DAY));
            put(ARRAY_VOLUME_SPACE, new MetricConversion("Volume space", toGB, ONE_DAY));


        }
    };

}
