/*
 * A paged list response carrying ResourcePerformance samples in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ResourcePerformance;

public class ResourcePerformanceResponse extends GenericListResponse<ResourcePerformance> {
}
