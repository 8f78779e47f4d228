// Stand-in for the array's REST 1.x client library: a host with its initiators and host group, as the array's JSON
// gives it.
package com.ralrara.rest.host;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PureHost {

    @JsonProperty("name")
    private String name;
    @JsonProperty("iqn")
    private List<String> iqnList = new ArrayList<>();
    @JsonProperty("hgroup")
    private String hostGroupName;
    @JsonProperty("preferred_array")
    private List<String> preferredArray = new ArrayList<>();
    @JsonProperty("wwn")
    private List<String> wwnList = new ArrayList<>();
    @JsonProperty("nqn")
    private List<String> nqnList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<String> getIqnList() {
        return iqnList;
    }

    public String getHostGroupName() {
        return hostGroupName;
    }

    public List<String> getPreferredArray() {
        return preferredArray;
    }

    public List<String> getWwnList() {
        return wwnList;
    }

    public List<String> getNqnList() {
        return nqnList;
    }
}
