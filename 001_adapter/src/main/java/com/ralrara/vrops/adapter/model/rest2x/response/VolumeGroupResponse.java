/*
 * A paged list response carrying VolumeGroups elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.VolumeGroups;

public class VolumeGroupResponse extends GenericListResponse<VolumeGroups> { }
