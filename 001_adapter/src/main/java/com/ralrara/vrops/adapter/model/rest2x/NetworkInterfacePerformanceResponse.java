/*
 * Holds one page of network interface performance items and a separate total list, along with the
 * paging fields, and prints all of them in toString.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class NetworkInterfacePerformanceResponse {
    public boolean more_items_remaining;
    public int total_item_count;
    public String continuation_token;
    public List<NetworkInterfacePerformance> items;
    public List<NetworkInterfacePerformance> total;

    @Override
    public String toString() {
        // The labels repeat the field names exactly. Each list prints through its own toString,
        // and a null token or a null list prints as null.
        return "NetworkInterfacePerformanceResponse{" +
                "more_items_remaining=" + more_items_remaining +
                ", total_item_count=" + total_item_count +
                ", continuation_token='" + continuation_token + '\'' +
                ", items=" + items +
                ", total=" + total +
                '}';
    }
}
