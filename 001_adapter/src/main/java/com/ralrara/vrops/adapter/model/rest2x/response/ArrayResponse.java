/*
 * A paged list response carrying Array elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Array;

public class ArrayResponse extends GenericListResponse<Array> { }
