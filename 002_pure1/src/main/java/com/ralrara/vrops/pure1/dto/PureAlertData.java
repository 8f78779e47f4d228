/*
 * Holds a list of alert items together with the total item count and a continuation token.
 */
package com.ralrara.vrops.pure1.dto;

import java.util.List;

public class PureAlertData {
    public List<PureAlertItem> items;
    public int total_item_count;
    public String continuation_token;
}
