/*
 * A paged list wrapper whose items and total share element type T.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import java.util.List;

public class GenericListResponse<T> {

	/**
	 * These two are primitives, so they read false and 0 when unset rather than null.
	 */
	public boolean more_items_remaining;
	public int total_item_count;
	public String continuation_token;
	public List<T> items;
	public List<T> total;


}
