/*
 * A paged list response carrying RelatedResource pairs in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.RelatedResource;

public class RelatedResourceResponse extends GenericListResponse<RelatedResource> {
}
