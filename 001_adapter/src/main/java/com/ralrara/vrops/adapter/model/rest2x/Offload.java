/*
 * Describes an offload target, with one nested settings object for each of azure, nfs and s3.
 * protocol, status and Space usage sit beside them.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Offload {
    public OffloadAzure azure = null;
    public String name = null;
    public OffloadNfs nfs = null;
    public String protocol = null;
    public OffloadS3 s3 = null;
    public Space space = null;
    public String status = null;
    public String target_id = null;
}
