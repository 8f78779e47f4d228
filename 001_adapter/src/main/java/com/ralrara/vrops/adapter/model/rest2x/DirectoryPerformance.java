/*
 * Holds one performance sample for a directory as nullable Long fields. It covers operation rates,
 * bytes per second and per operation, and microseconds per read, write and other operation, all
 * stamped with time.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class DirectoryPerformance {
    public Long bytes_per_op = null;
    public Long bytes_per_read = null;
    public Long bytes_per_write = null;
    public String id = null;
    public String name = null;
    public Long others_per_sec = null;
    public Long read_bytes_per_sec = null;
    public Long reads_per_sec = null;
    public Long time = null;
    public Long usec_per_other_op = null;
    public Long usec_per_read_op = null;
    public Long usec_per_write_op = null;
    public Long write_bytes_per_sec = null;
    public Long writes_per_sec = null;
}
