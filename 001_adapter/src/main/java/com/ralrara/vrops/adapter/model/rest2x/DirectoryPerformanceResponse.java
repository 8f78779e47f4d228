/*
 * Holds one page of directory performance items and a separate total list; the boxed fields stay
 * null when unset, so they can differ from false or zero.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class DirectoryPerformanceResponse {
    public String continuation_token = null;
    public List<DirectoryPerformance> items = null;
    public Boolean more_items_remaining = null;
    public List<DirectoryPerformance> total = null;
    public Integer total_item_count = null;
}
