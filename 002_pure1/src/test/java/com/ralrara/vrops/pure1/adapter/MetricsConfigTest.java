/*
 * Checks each metric's value conversion by passing a single data point through the function
 * registered for that metric name.
 */
package com.ralrara.vrops.pure1.adapter;

import com.ralrara.vrops.pure1.dto.PureMetricDataPoint;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MetricsConfigTest {

    private static double convert(String metricName, double value) {
        PureMetricDataPoint point = new PureMetricDataPoint();
        point.value = value;
        return MetricsConfig.conversions.get(metricName).valueConversionFunction.apply(point);
    }

    @Test
    void loadIsShownInPercent() {
        // 0.37 times 100 is 37. The delta absorbs the floating-point error of that product.
        assertEquals(37.0, convert(MetricsConfig.ARRAY_TOTAL_LOAD, 0.37), 1e-9);
    }

    @Test
    void spaceIsShownInBinaryGigabytes() {
        // 5368709120 bytes divided by 1024³ (1073741824) is exactly 5.
        assertEquals(5.0, convert(MetricsConfig.ARRAY_VOLUME_SPACE, 5368709120.0));
    }

    @Test
    void latencyIsPassedThrough() {
        // Latency keeps its value unscaled.
        assertEquals(480.0, convert(MetricsConfig.ARRAY_READ_LATENCY, 480.0));
    }
}
