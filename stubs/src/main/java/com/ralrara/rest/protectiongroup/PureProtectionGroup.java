// Stand-in for the array's REST 1.x client library: a protection group, its members and targets, as the array's
// JSON gives it.
package com.ralrara.rest.protectiongroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PureProtectionGroup {

    @JsonProperty("name")
    private String name;
    @JsonProperty("source")
    private String source;
    @JsonProperty("hgroups")
    private List<String> hostGroups = new ArrayList<>();
    @JsonProperty("hosts")
    private List<String> hosts = new ArrayList<>();
    @JsonProperty("volumes")
    private List<String> volumes = new ArrayList<>();
    @JsonProperty("targets")
    private List<PureArrayTarget> targets = new ArrayList<>();
    @JsonProperty("time_remaining")
    private Long timeRemaining;

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public List<String> getHostGroups() {
        return hostGroups;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public List<String> getVolumes() {
        return volumes;
    }

    public List<PureArrayTarget> getTargets() {
        return targets;
    }

    public Long getTimeRemaining() {
        return timeRemaining;
    }
}
