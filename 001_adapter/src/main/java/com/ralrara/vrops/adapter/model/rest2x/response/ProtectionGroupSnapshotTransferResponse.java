/*
 * A paged list response carrying ProtectionGroupSnapshotTransfer elements from this package.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

public class ProtectionGroupSnapshotTransferResponse extends GenericListResponse<ProtectionGroupSnapshotTransfer> { }
