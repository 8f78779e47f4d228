/*
 * Adds a package-private constructor and a toString over the inherited paging fields.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.HostPerformanceByArray;

public class HostPerformanceByArrayResponse extends GenericListResponse<HostPerformanceByArray> {

  /**
   * Being package-private, it can be created only from this package or through reflection.
   */
  HostPerformanceByArrayResponse() {
  }

  /**
   * The labels use camelCase though the fields are snake_case; null lists print as null.
   */
  @Override
  public String toString() {
    return "HostPerformanceByArrayResponse{"
        + "moreItemsRemaining=" + more_items_remaining
        + ", totalItemCount=" + total_item_count
        + ", continuationToken='" + continuation_token + '\''
        + ", items=" + items
        + ", total=" + total
        + '}';
  }

}
