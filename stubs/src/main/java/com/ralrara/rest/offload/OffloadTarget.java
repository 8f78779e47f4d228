// Stand-in for the array's REST 1.x client library: an offload target, as the array's JSON gives it.
package com.ralrara.rest.offload;

import com.fasterxml.jackson.annotation.JsonProperty;

public class OffloadTarget {

    @JsonProperty("name")
    private String name;
    @JsonProperty("protocol")
    private String protocol;
    @JsonProperty("status")
    private String status;

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getStatus() {
        return status;
    }
}
