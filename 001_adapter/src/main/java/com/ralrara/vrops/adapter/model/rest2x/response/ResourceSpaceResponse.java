/*
 * A paged list response carrying ResourceSpace elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ResourceSpace;

public class ResourceSpaceResponse extends GenericListResponse<ResourceSpace> { }
