package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class PodReplicaLinkPerformanceReplicationResponse {
    public boolean more_items_remaining;
    public int total_item_count;
    public String continuation_token;
    public List<PodReplicaLinkPerformanceReplication> items;
    public List<PodReplicaLinkPerformanceReplication> total;

    /**
     * Every field, including total, goes into the text; large item lists make this string long.
     */
    @Override
    public String toString() {
        return "PodReplicaLinkPerformanceReplicationResponse{" +
                "more_items_remaining=" + more_items_remaining +
                ", total_item_count=" + total_item_count +
                ", continuation_token='" + continuation_token + '\'' +
                ", items=" + items +
                ", total=" + total +
                '}';
    }
}
