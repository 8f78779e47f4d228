/*
 * Links a volume to a host or host group at a lun. host and host_group are ResourceNoId, while
 * volume and protocol_endpoint are Resource.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Connection {
    public ResourceNoId host = null;
    public ResourceNoId host_group = null;
    public Long lun = null;
    public Resource protocol_endpoint = null;
    public Resource volume = null;
}
