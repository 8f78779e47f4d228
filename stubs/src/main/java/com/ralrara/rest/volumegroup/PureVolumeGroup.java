// Stand-in for the array's REST 1.x client library: a volume group, as the array's JSON gives it.
package com.ralrara.rest.volumegroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PureVolumeGroup {

    @JsonProperty("name")
    private String name;
    @JsonProperty("volumes")
    private List<String> volumes = new ArrayList<>();
    @JsonProperty("bandwidth_limit")
    private Long bandwidthLimit;
    @JsonProperty("iops_limit")
    private Long iopsLimit;

    public String getName() {
        return name;
    }

    public List<String> getVolumes() {
        return volumes;
    }

    public Long getBandwidthLimit() {
        return bandwidthLimit;
    }

    public Long getIOPSLimit() {
        return iopsLimit;
    }
}
