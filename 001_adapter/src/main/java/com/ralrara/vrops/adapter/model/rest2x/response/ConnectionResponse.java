/*
 * A paged list response carrying Connection elements in items and total.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Connection;

public class ConnectionResponse extends GenericListResponse<Connection> { }
