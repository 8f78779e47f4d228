/*
 * Wraps a list of array descriptions with the total item count and a continuation token.
 */
package com.ralrara.vrops.pure1.dto;

import java.util.List;

public class PureFlashArrays {
    public List<PureFlashArray> items;
    public int total_item_count;
    public String continuation_token;
}
