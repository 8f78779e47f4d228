package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class HostPerformanceBalanceResponse {
    public boolean more_items_remaining;
    public int total_item_count;
    public String continuation_token;
    public List<HostPerformanceBalance> items;

    /**
     * Prints every field, with the token in quotes so an empty token shows as ''.
     */
    @Override
    public String toString() {
        return "HostPerformanceBalanceResponse{" +
                "more_items_remaining=" + more_items_remaining +
                ", total_item_count=" + total_item_count +
                ", continuation_token='" + continuation_token + '\'' +
                ", items=" + items +
                '}';
    }
}
