/*
 * A paged list response whose items and total are Alert objects.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Alert;

public class AlertResponse extends GenericListResponse<Alert> { }
