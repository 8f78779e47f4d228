// Stand-in for the array's REST 1.x client library: a pod and the arrays it stretches over, as the array's JSON
// gives it.
package com.ralrara.rest.pod;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PurePod {

    @JsonProperty("name")
    private String name;
    @JsonProperty("arrays")
    private List<PurePodArray> arrays = new ArrayList<>();
    @JsonProperty("failover_preference")
    private List<String> failoverPreference = new ArrayList<>();
    @JsonProperty("link_source_count")
    private Integer linkSourceCount;
    @JsonProperty("link_target_count")
    private Integer linkTargetCount;
    @JsonProperty("requested_promotion_state")
    private String requestedPromotionState;
    @JsonProperty("source")
    private String source;
    @JsonProperty("promotion_status")
    private String promotionStatus;

    public String getName() {
        return name;
    }

    public List<PurePodArray> getArrays() {
        return arrays;
    }

    public List<String> getFailoverPreference() {
        return failoverPreference;
    }

    public Integer getLinkSourceCount() {
        return linkSourceCount;
    }

    public Integer getLinkTargetCount() {
        return linkTargetCount;
    }

    public String getRequestedPromotionState() {
        return requestedPromotionState;
    }

    public String getSource() {
        return source;
    }

    public String getPromotionStatus() {
        return promotionStatus;
    }
}
