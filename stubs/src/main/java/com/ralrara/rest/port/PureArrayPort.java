// Stand-in for the array's REST 1.x client library: a port of the array: Fibre Channel with a WWN, Ethernet with
// an IQN, as the array's JSON gives it.
package com.ralrara.rest.port;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PureArrayPort {

    @JsonProperty("name")
    private String name;
    @JsonProperty("iqn")
    private String iqn;
    @JsonProperty("portal")
    private String portal;
    @JsonProperty("wwn")
    private String wwn;
    @JsonProperty("nqn")
    private String nqn;

    public String getName() {
        return name;
    }

    public String getIqn() {
        return iqn;
    }

    public String getPortal() {
        return portal;
    }

    public String getWwn() {
        return wwn;
    }

    public String getNqn() {
        return nqn;
    }
}
