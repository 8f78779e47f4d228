/*
 * Carries a single api_token string and has no behaviour of its own.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ApiToken {
    public String api_token;
}
