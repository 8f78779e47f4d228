/*
 * A paged list response carrying DirectoryExport elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.DirectoryExport;

public class DirectoryExportResponse extends GenericListResponse<DirectoryExport> { }
