/*
 * A typed page of host performance balance items. The list and the paging fields come from the
 * generic parent, and this class adds only the text form.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.HostPerformanceBalance;

public class HostPerformanceBalanceResponse extends GenericListResponse<HostPerformanceBalance> {

    @Override
    public String toString() {
        // Prints the inherited paging fields and the items, using labels that match the snake_case
        // field names.
        return "HostPerformanceBalanceResponse{" +
                "more_items_remaining=" + more_items_remaining +
                ", total_item_count=" + total_item_count +
                ", continuation_token='" + continuation_token + '\'' +
                ", items=" + items +
                '}';
    }
}
