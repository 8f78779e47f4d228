/*
 * Holds one page of per-array host performance items and a separate total list, along with the
 * paging fields, and gives them a readable text form.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class HostPerformanceByArrayResponse {

   public boolean more_items_remaining;
   public int total_item_count;
   public String continuation_token;
   public List<HostPerformanceByArray> items;
   public List<HostPerformanceByArray> total;

   /**
    * The constructor is package-private, so only code in this package, or reflection, can create
    * an instance.
    */
   HostPerformanceByArrayResponse() {
   }

   @Override
   public String toString() {
      // The labels are camelCase, unlike the snake_case field names. The token is wrapped in
      // single quotes, so a null token prints as 'null'.
      return "HostPerformanceByArrayResponse{" +
            "moreItemsRemaining=" + more_items_remaining +
            ", totalItemCount=" + total_item_count +
            ", continuationToken='" + continuation_token + '\'' +
            ", items=" + items +
            ", total=" + total +
            '}';
   }
}
