// Stand-in for the array's REST 1.x client library: a volume, as the array's JSON gives it.
package com.ralrara.rest.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PureVolume {

    @JsonProperty("name")
    private String name;
    @JsonProperty("created")
    private Date createdTimestamp;
    @JsonProperty("size")
    private Long size;
    @JsonProperty("serial")
    private String serial;
    @JsonProperty("source")
    private String source;
    @JsonProperty("bandwidth_limit")
    private Long bandwidthLimit;
    @JsonProperty("iops_limit")
    private Long iopsLimit;
    @JsonProperty("promotion_status")
    private String promotionStatus;
    @JsonProperty("requested_promotion_state")
    private String requestedPromotionStatus;
    @JsonProperty("time_remaining")
    private Long timeRemaining;

    public String getName() {
        return name;
    }

    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public Long getSize() {
        return size;
    }

    public String getSerial() {
        return serial;
    }

    public String getSource() {
        return source;
    }

    public Long getBandwidthLimit() {
        return bandwidthLimit;
    }

    public Long getIOPSLimit() {
        return iopsLimit;
    }

    public String getPromotionStatus() {
        return promotionStatus;
    }

    public String getRequestedPromotionStatus() {
        return requestedPromotionStatus;
    }

    public Long getTimeRemaining() {
        return timeRemaining;
    }
}
