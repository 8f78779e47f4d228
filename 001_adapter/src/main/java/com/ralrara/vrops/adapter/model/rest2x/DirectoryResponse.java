/*
 * Holds one page of directories and a separate total list, plus a continuation token, a more-items
 * flag and a count.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class DirectoryResponse {
    public List<Directory> items;
    public List<Directory> total;
    public String continuation_token;
    public boolean more_items_remaining;
    public int total_item_count;
}
