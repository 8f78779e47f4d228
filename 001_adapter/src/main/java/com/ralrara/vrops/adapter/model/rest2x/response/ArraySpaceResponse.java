/*
 * A paged list response carrying ArraySpace elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ArraySpace;

public class ArraySpaceResponse extends GenericListResponse<ArraySpace> { }
