/*
 * A paged list response carrying FileSystem elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.FileSystem;

public class FileSystemResponse extends GenericListResponse<FileSystem> { }
