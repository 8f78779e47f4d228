/*
 * Holds NFS offload settings: address, mount options, mount point and profile.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class OffloadNfs {
    public String address = null;
    public String mount_options = null;
    public String mount_point = null;
    public String profile = null;
}
