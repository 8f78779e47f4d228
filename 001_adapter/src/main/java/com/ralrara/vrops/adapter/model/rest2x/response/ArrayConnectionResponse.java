/*
 * A paged list response carrying ArrayConnection elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ArrayConnection;

public class ArrayConnectionResponse extends GenericListResponse<ArrayConnection> { }
