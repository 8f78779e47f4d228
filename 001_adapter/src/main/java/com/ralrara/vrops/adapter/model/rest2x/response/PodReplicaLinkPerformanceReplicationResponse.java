/*
 * A typed page of pod replica link replication performance items. All data fields come from the
 * generic parent, and this class adds only its text form.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.PodReplicaLinkPerformanceReplication;

public class PodReplicaLinkPerformanceReplicationResponse extends GenericListResponse<PodReplicaLinkPerformanceReplication> {

    @Override
    public String toString() {
        // Prints the inherited total list as well as the items, which relies on the parent
        // declaring total alongside the paging fields.
        return "PodReplicaLinkPerformanceReplicationResponse{" +
                "more_items_remaining=" + more_items_remaining +
                ", total_item_count=" + total_item_count +
                ", continuation_token='" + continuation_token + '\'' +
                ", items=" + items +
                ", total=" + total +
                '}';
    }
}
