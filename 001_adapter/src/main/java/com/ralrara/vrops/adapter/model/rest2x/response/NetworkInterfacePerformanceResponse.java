/*
 * A paged list response of NetworkInterfacePerformance whose toString lists each inherited field.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.NetworkInterfacePerformance;

public class NetworkInterfacePerformanceResponse extends GenericListResponse<NetworkInterfacePerformance> {

  /**
   * Items print through the list's own toString, and a null token prints as null inside the
   * quotes.
   */
  @Override
  public String toString() {
    return "NetworkInterfacePerformanceResponse{"
        + "more_items_remaining=" + more_items_remaining
        + ", total_item_count=" + total_item_count
        + ", continuation_token='" + continuation_token + '\''
        + ", items=" + items
        + ", total=" + total
        + '}';
  }

}
