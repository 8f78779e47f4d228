/*
 * A paged list response carrying VolumeSnapshots elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.VolumeSnapshots;

public class VolumeSnapshotResponse extends GenericListResponse<VolumeSnapshots>{ }
