// Stand-in for the array's REST 1.x client library: an array a protection group replicates to, as the array's JSON
// gives it.
package com.ralrara.rest.protectiongroup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PureArrayTarget {

    @JsonProperty("name")
    private String arrayName;
    @JsonProperty("allowed")
    private Boolean replicationAllowed;

    public String getArrayName() {
        return arrayName;
    }

    public Boolean isReplicationAllowed() {
        return replicationAllowed;
    }
}
