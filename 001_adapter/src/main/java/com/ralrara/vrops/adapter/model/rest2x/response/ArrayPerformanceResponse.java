/*
 * A paged list response carrying ArrayPerformance elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ArrayPerformance;

public class ArrayPerformanceResponse extends GenericListResponse<ArrayPerformance> { }
