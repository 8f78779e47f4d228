/*
 * A paged list response carrying ProtectionGroupsReplicationPerformanceArray samples in both items
 * and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupsReplicationPerformanceArray;

public class ProtectionGroupsReplicationPerformanceArrayResponse extends GenericListResponse<ProtectionGroupsReplicationPerformanceArray> { }
