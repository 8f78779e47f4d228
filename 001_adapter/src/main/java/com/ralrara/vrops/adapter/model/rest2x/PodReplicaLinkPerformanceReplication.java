/*
 * Holds one replication sample for a link between a local pod and a remote pod. It records bytes
 * per second to the remote, from it and in total, the direction, and a remotes list of
 * FixedReference entries.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class PodReplicaLinkPerformanceReplication {
    public Long bytes_per_sec_from_remote = null;
    public Long bytes_per_sec_to_remote = null;
    public Long bytes_per_sec_total = null;
    public String direction = null;
    public String id = null;
    public FixedReference local_pod = null;
    public FixedReference remote_pod = null;
    public List<FixedReference> remotes = null;
    public Long time = null;

    /**
     * Package-private, so code outside this package cannot create an instance with new.
     */
    PodReplicaLinkPerformanceReplication() {}

    @Override
    public String toString() {
        // Prints local_pod, remote_pod and each entry in remotes in Object's default form, because
        // FixedReference has no toString; a null remotes list prints as null.
        return "PodReplicaLinkPerformanceReplication{" +
                "bytes_per_sec_from_remote=" + bytes_per_sec_from_remote +
                ", bytes_per_sec_to_remote=" + bytes_per_sec_to_remote +
                ", bytes_per_sec_total=" + bytes_per_sec_total +
                ", direction='" + direction + '\'' +
                ", id='" + id + '\'' +
                ", local_pod=" + local_pod +
                ", remote_pod=" + remote_pod +
                ", remotes=" + remotes +
                ", time=" + time +
                '}';
    }
}
