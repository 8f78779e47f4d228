// Stand-in for the array's REST 1.x client library: a volume connected to a host, as the array's JSON gives it.
package com.ralrara.rest.host;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PureHostConnection {

    @JsonProperty("vol")
    private String volumeName;

    public String getVolumeName() {
        return volumeName;
    }
}
