/*
 * A paged list response carrying DirectoryQuota elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.DirectoryQuota;

public class DirectoryQuotaResponse extends GenericListResponse<DirectoryQuota> { }
