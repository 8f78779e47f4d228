/*
 * Reads each data point from a two-element JSON array rather than an object.
 */
package com.ralrara.vrops.pure1.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * With array shape and this property order, the input [1000, 2.5] gives timestamp 1000 and value
 * 2.5.
 */
@JsonFormat(shape = JsonFormat.Shape.ARRAY)
@JsonPropertyOrder({"timestamp", "value"})
public class PureMetricDataPoint {
    public long timestamp;
    public double value;
}
