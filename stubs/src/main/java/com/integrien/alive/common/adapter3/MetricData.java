// Stand-in for the host monitoring platform's SDK: one value of a metric or property.
package com.integrien.alive.common.adapter3;

/**
 * A numeric or a string value of a metric key at a time.
 */
public class MetricData {
    private final MetricKey metricKey;
    private final long timestamp;
    private final double value;
    private final String stringValue;

    public MetricData(MetricKey metricKey, long timestamp, double value) {
        this.metricKey = metricKey;
        this.timestamp = timestamp;
        this.value = value;
        this.stringValue = null;
    }

    public MetricData(MetricKey metricKey, long timestamp, String value) {
        this.metricKey = metricKey;
        this.timestamp = timestamp;
        this.value = Double.NaN;
        this.stringValue = value;
    }

    public MetricKey getMetricKey() {
        return metricKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The numeric value; NaN for a string value. */
    public double getValue() {
        return value;
    }

    /** The string value; null for a numeric value. */
    public String getStringValue() {
        return stringValue;
    }
}
