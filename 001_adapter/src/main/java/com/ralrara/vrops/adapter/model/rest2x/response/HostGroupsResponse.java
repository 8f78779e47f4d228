/*
 * A paged list response carrying HostGroups elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.HostGroups;

public class HostGroupsResponse extends GenericListResponse<HostGroups> { }
