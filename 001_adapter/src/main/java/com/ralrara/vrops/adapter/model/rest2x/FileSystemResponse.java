/*
 * Holds one page of file systems plus a continuation token, a more-items flag and a total count.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class FileSystemResponse {
    public List<FileSystem> items;
    public String continuation_token;
    public boolean more_items_remaining;
    public int total_item_count;
}
