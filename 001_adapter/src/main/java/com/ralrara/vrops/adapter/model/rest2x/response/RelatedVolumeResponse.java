/*
 * A paged list response carrying RelatedVolume pairs in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.RelatedVolume;

public class RelatedVolumeResponse  extends GenericListResponse<RelatedVolume> {
}
