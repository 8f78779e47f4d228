/*
 * A paged list response carrying ProtectionGroups elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroups;

public class ProtectionGroupResponse extends GenericListResponse<ProtectionGroups> { }
