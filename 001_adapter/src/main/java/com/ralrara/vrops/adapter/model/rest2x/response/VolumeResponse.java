/*
 * A paged list response carrying Volumes elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Volumes;

public class VolumeResponse extends GenericListResponse<Volumes> { }
