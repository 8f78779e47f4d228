// Stand-in for the array's REST 1.x client library: a snapshot of a volume, as the array's JSON gives it.
package com.ralrara.rest.protectiongroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PureVolumeSnapshot {

    @JsonProperty("name")
    private String name;
    @JsonProperty("source")
    private String source;
    @JsonProperty("created")
    private Date createdTimestamp;
    @JsonProperty("size")
    private Long size;
    @JsonProperty("serial")
    private String serial;
    @JsonProperty("time_remaining")
    private Long timeRemaining;

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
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

    public Long getTimeRemaining() {
        return timeRemaining;
    }
}
