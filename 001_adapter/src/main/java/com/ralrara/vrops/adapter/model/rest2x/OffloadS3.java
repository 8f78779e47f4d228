/*
 * Holds S3 offload settings: access key pair, region, bucket, placement strategy, profile and uri.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class OffloadS3 {
    public String access_key_id = null;
    public String auth_region = null;
    public String bucket = null;
    public String placement_strategy = null;
    public String profile = null;
    public String secret_access_key = null;
    public String uri = null;
}
