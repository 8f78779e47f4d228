/*
 * A paged list response carrying ProtectionGroupsWithTargets group and member pairs.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupsWithTargets;

public class ProtectionGroupsWithTargetsResponse extends GenericListResponse<ProtectionGroupsWithTargets> { }
