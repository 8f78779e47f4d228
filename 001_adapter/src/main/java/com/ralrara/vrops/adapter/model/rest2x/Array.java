/*
 * Describes one array's settings and capacity as nullable public fields. space nests a Space
 * object and ntp_servers holds a list of server strings.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class Array {
    public String banner = null;
    public Long capacity = null;
    public Boolean console_lock_enabled = null;
    public String id = null;
    public Integer idle_timeout = null;
    public String name = null;
    public List<String> ntp_servers = null;
    public String os = null;
    public Float parity = null;
    public Integer scsi_timeout = null;
    public Space space = null;
    public String version = null;
}
