package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.DirectorySnapshot;

/**
 * List response of directory snapshots.
 */
public class DirectorySnapshotResponse extends GenericListResponse<DirectorySnapshot> { }
