/*
 * A paged list response carrying Offload elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Offload;

public class OffloadResponse extends GenericListResponse<Offload> { }
