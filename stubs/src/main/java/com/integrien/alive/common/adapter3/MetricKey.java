// Stand-in for the host monitoring platform's SDK: the key of a metric or property.
package com.integrien.alive.common.adapter3;

public class MetricKey {
    private final boolean property;
    private final String key;

    public MetricKey(String key) {
        this(false, key);
    }

    public MetricKey(boolean isProperty, String key) {
        this.property = isProperty;
        this.key = key;
    }

    public boolean isProperty() {
        return property;
    }

    public String getKey() {
        return key;
    }
}
