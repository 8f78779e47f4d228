// Stand-in for the array's REST 1.x client library: a volume connected to a host group, as the array's JSON gives it.
package com.ralrara.rest.hostgroup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PureHostGroupConnection {

    @JsonProperty("vol")
    private String volumeName;

    public String getVolumeName() {
        return volumeName;
    }
}
