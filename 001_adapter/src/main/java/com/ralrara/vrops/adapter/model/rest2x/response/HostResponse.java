/*
 * A paged list response carrying Hosts elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Hosts;

public class HostResponse extends GenericListResponse<Hosts> { }
