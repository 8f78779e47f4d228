/*
 * A paged list response carrying DirectoryPerformance elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.DirectoryPerformance;

public class DirectoryPerformanceResponse extends GenericListResponse<DirectoryPerformance> { }
