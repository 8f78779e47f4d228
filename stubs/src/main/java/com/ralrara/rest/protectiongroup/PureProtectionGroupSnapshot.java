// Stand-in for the array's REST 1.x client library: a snapshot of a protection group, as the array's JSON gives it.
package com.ralrara.rest.protectiongroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PureProtectionGroupSnapshot {

    @JsonProperty("name")
    private String name;
    @JsonProperty("created")
    private Date createdTimestamp;
    @JsonProperty("source")
    private String protectionGroup;

    public String getName() {
        return name;
    }

    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getProtectionGroup() {
        return protectionGroup;
    }
}
