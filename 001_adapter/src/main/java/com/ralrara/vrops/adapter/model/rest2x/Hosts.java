/*
 * Describes a host: its identifiers (iqns, nqns, wwns), personality, vlan, host group, preferred
 * arrays and Space usage. All fields are nullable and start as null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class Hosts {
    public Long connection_count = null;
    public ResourceNoId host_group = null;
    public List<String> iqns = null;
    public Boolean is_local = null;
    public String name = null;
    public List<String> nqns = null;
    public String personality = null;
    public List<Resource> preferred_arrays = null;
    public Space space = null;
    public String vlan = null;
    public List<String> wwns = null;
}
