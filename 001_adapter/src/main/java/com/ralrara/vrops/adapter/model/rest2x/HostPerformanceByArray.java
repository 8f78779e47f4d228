/*
 * Holds one host's performance sample as seen from one array. The measures start at zero instead
 * of null, while array, id, name and time start as null. A measure that is never assigned
 * therefore reads as 0, so no null check is needed before arithmetic, but an unset value cannot be
 * told from a real zero.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class HostPerformanceByArray {
    /**
     * Must be non-null before toString runs, because toString reads its name and id directly.
     */
    public Resource array = null;
    public Long bytes_per_mirrored_write = 0L;
    public Long bytes_per_op = 0L;
    public Long bytes_per_read = 0L;
    public Long bytes_per_write = 0L;
    public String id = null;
    public Long mirrored_write_bytes_per_sec = 0L;
    public Long mirrored_writes_per_sec = 0L;
    public String name = null;
    public Long qos_rate_limit_usec_per_mirrored_write_op = 0L;
    public Long qos_rate_limit_usec_per_read_op = 0L;
    public Long qos_rate_limit_usec_per_write_op = 0L;
    public Long queue_usec_per_mirrored_write_op = 0L;
    public Long queue_usec_per_read_op = 0L;
    public Long queue_usec_per_write_op = 0L;
    public Long read_bytes_per_sec = 0L;
    public Long reads_per_sec = 0L;
    public Long san_usec_per_mirrored_write_op = 0L;
    public Long san_usec_per_read_op = 0L;
    public Long san_usec_per_write_op = 0L;
    public Long service_usec_per_mirrored_write_op = 0L;
    public Long service_usec_per_read_op = 0L;
    /**
     * The only Float measure; it starts at 0F to match the zero defaults of the Long fields.
     */
    public Float service_usec_per_read_op_cache_reduction = 0F;
    public Long service_usec_per_write_op = 0L;
    /**
     * Left null, unlike the measures, so a sample without a timestamp stays visible as null.
     */
    public Long time = null;
    public Long usec_per_mirrored_write_op = 0L;
    public Long usec_per_read_op = 0L;
    public Long usec_per_write_op = 0L;
    public Long write_bytes_per_sec = 0L;
    public Long writes_per_sec = 0L;

    public String getName () { return name; }

    @Override
    public String toString() {
        // Prints array as name:id instead of calling its toString. A null array throws
        // NullPointerException here, and a null name or id prints as null.
        return "HostPerformanceByArray{" +
                "array=" + array.name + ":" + array.id +
                ", bytes_per_mirrored_write=" + bytes_per_mirrored_write +
                ", bytes_per_op=" + bytes_per_op +
                ", bytes_per_read=" + bytes_per_read +
                ", bytes_per_write=" + bytes_per_write +
                ", id='" + id + '\'' +
                ", mirrored_write_bytes_per_sec=" + mirrored_write_bytes_per_sec +
                ", mirrored_writes_per_sec=" + mirrored_writes_per_sec +
                ", name='" + name + '\'' +
                ", qos_rate_limit_usec_per_mirrored_write_op=" + qos_rate_limit_usec_per_mirrored_write_op +
                ", qos_rate_limit_usec_per_read_op=" + qos_rate_limit_usec_per_read_op +
                ", qos_rate_limit_usec_per_write_op=" + qos_rate_limit_usec_per_write_op +
                ", queue_usec_per_mirrored_write_op=" + queue_usec_per_mirrored_write_op +
                ", queue_usec_per_read_op=" + queue_usec_per_read_op +
                ", queue_usec_per_write_op=" + queue_usec_per_write_op +
                ", read_bytes_per_sec=" + read_bytes_per_sec +
                ", reads_per_sec=" + reads_per_sec +
                ", san_usec_per_mirrored_write_op=" + san_usec_per_mirrored_write_op +
                ", san_usec_per_read_op=" + san_usec_per_read_op +
                ", san_usec_per_write_op=" + san_usec_per_write_op +
                ", service_usec_per_mirrored_write_op=" + service_usec_per_mirrored_write_op +
                ", service_usec_per_read_op=" + service_usec_per_read_op +
                ", service_usec_per_read_op_cache_reduction=" + service_usec_per_read_op_cache_reduction +
                ", service_usec_per_write_op=" + service_usec_per_write_op +
                ", time=" + time +
                ", usec_per_mirrored_write_op=" + usec_per_mirrored_write_op +
                ", usec_per_read_op=" + usec_per_read_op +
                ", usec_per_write_op=" + usec_per_write_op +
                ", write_bytes_per_sec=" + write_bytes_per_sec +
                ", writes_per_sec=" + writes_per_sec +
                '}';
    }
}
