/*
 * Holds one performance sample for a named resource: throughput, operation rates, bytes per
 * operation, and latency fields with qos_rate_limit, queue, san and service prefixes, plus a time
 * value. Every field is a nullable box, so a metric the source leaves out stays null and unboxing
 * it throws NullPointerException.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ResourcePerformance {


    public Long bytes_per_mirrored_write = null;
    public Long bytes_per_op = null;
    public Long bytes_per_read = null;
    public Long bytes_per_write = null;
    public String id = null;
    public Long mirrored_write_bytes_per_sec = null;
    public Long mirrored_writes_per_sec = null;
    public String name = null;
    public Long qos_rate_limit_usec_per_mirrored_write_op = null;
    public Long qos_rate_limit_usec_per_read_op = null;
    public Long qos_rate_limit_usec_per_write_op = null;
    public Long queue_usec_per_mirrored_write_op = null;
    public Long queue_usec_per_read_op = null;
    public Long queue_usec_per_write_op = null;
    public Long read_bytes_per_sec = null;
    public Long reads_per_sec = null;
    public Long san_usec_per_mirrored_write_op = null;
    public Long san_usec_per_read_op = null;
    public Long san_usec_per_write_op = null;
    public Long service_usec_per_mirrored_write_op = null;
    public Long service_usec_per_read_op = null;
    /**
     * This is the only Float field; convert it apart from the Long metrics around it.
     */
    public Float service_usec_per_read_op_cache_reduction = null;
    public Long service_usec_per_write_op = null;
    public Long time = null;
    public Long usec_per_mirrored_write_op = null;
    public Long usec_per_read_op = null;
    public Long usec_per_write_op = null;
    public Long write_bytes_per_sec = null;
    public Long writes_per_sec = null;


}
