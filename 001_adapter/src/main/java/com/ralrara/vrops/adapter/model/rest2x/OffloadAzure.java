/*
 * Holds Azure offload settings: account, container, profile and access key strings.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class OffloadAzure {
    public String account_name = null;
    public String container_name = null;
    public String profile = null;
    public String secret_access_key = null;
}
