/*
 * Holds one sample of operation load from an initiator port to a target port.
 * fraction_relative_to_max sits beside the raw op_count, and toString prints every field for
 * logging.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class HostPerformanceBalance {
    /**
     * Has no public modifier, unlike the other fields, so only code in this package can read it
     * directly.
     */
    String name = null;
    public Long time = null;
    public PortCommon initiator = null;
    public Port target = null;
    public Long op_count = null;
    public Float fraction_relative_to_max = null;

    @Override
    public String toString() {
        return "HostPerformanceBalance{" +
                "name='" + name + '\'' +
                ", time=" + time +
                ", initiator=" + initiator +
                ", target=" + target +
                ", op_count=" + op_count +
                ", fraction_relative_to_max=" + fraction_relative_to_max +
                '}';
    }
}
