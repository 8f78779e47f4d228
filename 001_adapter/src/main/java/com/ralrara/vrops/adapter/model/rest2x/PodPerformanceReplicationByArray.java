/*
 * Holds one sample of pod replication throughput toward one array. It splits bytes per second into
 * continuous, periodic, resync and sync modes, each a ReplicationPerformanceWithTotal, beside an
 * overall total_bytes_per_sec.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class PodPerformanceReplicationByArray {
    public Resource array = null;
    public ReplicationPerformanceWithTotal continuous_bytes_per_sec = null;
    public ReplicationPerformanceWithTotal periodic_bytes_per_sec = null;
    public FixedReference pod = null;
    public ReplicationPerformanceWithTotal resync_bytes_per_sec = null;
    public ReplicationPerformanceWithTotal sync_bytes_per_sec = null;
    public Long time = null;
    public Long total_bytes_per_sec = null;

    @Override
    public String toString() {
        // Concatenates the nested objects directly. Because FixedReference has no toString, pod
        // prints in Object's default form rather than as its id and name.
        return "PodPerformanceReplicationByArray{" +
                "array=" + array +
                ", continuous_bytes_per_sec=" + continuous_bytes_per_sec +
                ", periodic_bytes_per_sec=" + periodic_bytes_per_sec +
                ", pod=" + pod +
                ", resync_bytes_per_sec=" + resync_bytes_per_sec +
                ", sync_bytes_per_sec=" + sync_bytes_per_sec +
                ", time=" + time +
                ", total_bytes_per_sec=" + total_bytes_per_sec +
                '}';
    }
}
