/*
 * Wraps a list of metric items with the total item count and a continuation token.
 */
package com.ralrara.vrops.pure1.dto;

import java.util.List;

public class PureMetricData {
    public List<PureMetricItem> items;
    public int total_item_count;
    public String continuation_token;
}
