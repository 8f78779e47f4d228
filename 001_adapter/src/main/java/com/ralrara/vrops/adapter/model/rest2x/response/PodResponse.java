/*
 * A paged list response carrying Pods elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Pods;

public class PodResponse extends GenericListResponse<Pods> { }
