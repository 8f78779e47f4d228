/*
 * Holds one metric series: its timestamp/value points plus unit, aggregation, resolution and
 * attached resource references.
 */
package com.ralrara.vrops.pure1.dto;

import java.util.List;

public class PureMetricItem {
    public String id;
    public String name;
    public String aggregation;
    public List<PureMetricDataPoint> data;
    public int resolution;
    public List<PureResourceRef> resources;
    public String unit;
    public long _as_of;
}
