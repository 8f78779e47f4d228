/*
 * Holds one performance sample for an array as nullable fields stamped with time. The fields are
 * rates per second, bytes per operation and microseconds per operation, split by read, write,
 * mirrored write and other. The queue, san, service and qos_rate_limit fields split the
 * per-operation microseconds further.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ArrayPerformance {
    public Long bytes_per_mirrored_write = null;
    public Long bytes_per_op = null;
    public Long bytes_per_read = null;
    public Long bytes_per_write = null;
    public String id = null;
    public Long local_queue_usec_per_op = null;
    public Long mirrored_write_bytes_per_sec = null;
    public Long mirrored_writes_per_sec = null;
    public String name = null;
    public Long others_per_sec = null;
    public Long qos_rate_limit_usec_per_mirrored_write_op = null;
    public Long qos_rate_limit_usec_per_read_op = null;
    public Long qos_rate_limit_usec_per_write_op = null;
    /**
     * A count rather than a rate or a duration, unlike the per-second and per-operation fields
     * around it.
     */
    public Long queue_depth = null;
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
     * The only Float in this class; every other measure is a Long.
     */
    public Float service_usec_per_read_op_cache_reduction = null;
    public Long service_usec_per_write_op = null;
    /**
     * Time of the sample, shared by all the measures in this object.
     */
    public Long time = null;
    public Long usec_per_mirrored_write_op = null;
    public Long usec_per_other_op = null;
    public Long usec_per_read_op = null;
    public Long usec_per_write_op = null;
    public Long write_bytes_per_sec = null;
    public Long writes_per_sec = null;
}
