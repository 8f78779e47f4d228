/*
 * A paged list response carrying Directory elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Directory;

public class DirectoryResponse extends GenericListResponse<Directory> { }
