/*
 * Holds one page of per-array pod replication performance items and a separate total list, along
 * with the paging fields, and gives them a text form.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class PodPerformanceReplicationByArrayResponse {
    public boolean more_items_remaining;
    public int total_item_count;
    public String continuation_token;
    public List<PodPerformanceReplicationByArray> items;
    public List<PodPerformanceReplicationByArray> total;

    @Override
    public String toString() {
        // Prints every field. The token sits in single quotes, so a null token reads 'null', while
        // a null list reads null without quotes.
        return "PodPerformanceReplicationByArrayResponse{" +
                "more_items_remaining=" + more_items_remaining +
                ", total_item_count=" + total_item_count +
                ", continuation_token='" + continuation_token + '\'' +
                ", items=" + items +
                ", total=" + total +
                '}';
    }
}
