/*
 * A paged list response of PodPerformanceReplicationByArray that prints its paging state and items
 * in toString.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.PodPerformanceReplicationByArray;

public class PodPerformanceReplicationByArrayResponse extends GenericListResponse<PodPerformanceReplicationByArray> {

  /**
   * With nothing set, total_item_count shows 0 and the output ends items=null, total=null}.
   */
  @Override
  public String toString() {
    return "PodPerformanceReplicationByArrayResponse{"
        + "more_items_remaining=" + more_items_remaining
        + ", total_item_count=" + total_item_count
        + ", continuation_token='" + continuation_token + '\''
        + ", items=" + items
        + ", total=" + total
        + '}';
  }

}
