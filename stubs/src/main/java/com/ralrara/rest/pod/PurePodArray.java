// Stand-in for the array's REST 1.x client library: one array of a pod, as the array's JSON gives it.
package com.ralrara.rest.pod;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurePodArray {

    @JsonProperty("name")
    private String name;
    @JsonProperty("array_id")
    private String arrayId;
    @JsonProperty("status")
    private String status;
    @JsonProperty("mediator_status")
    private String mediatorStatus;
    @JsonProperty("pre_elected")
    private Boolean preElected;
    @JsonProperty("frozen_at")
    private Long frozenAt;

    public String getName() {
        return name;
    }

    public String getArrayId() {
        return arrayId;
    }

    public String getStatus() {
        return status;
    }

    public String getMediatorStatus() {
        return mediatorStatus;
    }

    public Boolean isPreElected() {
        return preElected;
    }

    public Long getFrozenAt() {
        return frozenAt;
    }
}
