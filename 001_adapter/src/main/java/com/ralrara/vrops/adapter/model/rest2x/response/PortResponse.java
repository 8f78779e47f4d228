/*
 * A paged list response whose elements are the Port type from the model package, not rest2x.Port.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.Port;

public class PortResponse extends GenericListResponse<Port> { }
