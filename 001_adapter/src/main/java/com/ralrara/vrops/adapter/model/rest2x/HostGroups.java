/*
 * Describes a host group: its name, host and connection counts, whether it is local, and its Space
 * usage.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class HostGroups {
    public Long connection_count = null;
    public Long host_count = null;
    public Boolean is_local = null;
    public String name = null;
    public Space space = null;
}
