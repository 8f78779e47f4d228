// Stand-in for the array's REST 1.x client library: a host group and its member hosts, as the array's JSON gives it.
package com.ralrara.rest.hostgroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PureHostGroup {

    @JsonProperty("name")
    private String name;
    @JsonProperty("hosts")
    private List<String> hosts = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<String> getHosts() {
        return hosts;
    }
}
