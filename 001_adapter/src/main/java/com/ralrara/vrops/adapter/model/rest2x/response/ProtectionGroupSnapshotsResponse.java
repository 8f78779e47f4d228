/*
 * A paged list response carrying ProtectionGroupSnapshots elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.ProtectionGroupSnapshots;

public class ProtectionGroupSnapshotsResponse extends GenericListResponse<ProtectionGroupSnapshots> { }
