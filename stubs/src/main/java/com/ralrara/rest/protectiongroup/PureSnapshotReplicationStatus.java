// Stand-in for the array's REST 1.x client library: the transfer of one protection group snapshot, as the array's
// JSON gives it.
package com.ralrara.rest.protectiongroup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PureSnapshotReplicationStatus {

    @JsonProperty("name")
    private String snapshotName;
    @JsonProperty("source")
    private String source;
    @JsonProperty("created")
    private Date createdTimestamp;
    @JsonProperty("started")
    private Date startedTimestamp;
    @JsonProperty("completed")
    private Date completedTimestamp;
    @JsonProperty("progress")
    private Double progress;
    @JsonProperty("data_transferred")
    private Long dataTransferred;
    @JsonProperty("logical_data_transferred")
    private Long logicalDataTransferred;

    public String getSnapshotName() {
        return snapshotName;
    }

    public String getSource() {
        return source;
    }

    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public Date getStartedTimestamp() {
        return startedTimestamp;
    }

    public Date getCompletedTimestamp() {
        return completedTimestamp;
    }

    public Double getProgress() {
        return progress;
    }

    public Long getDataTransferred() {
        return dataTransferred;
    }

    public Long getLogicalDataTransferred() {
        return logicalDataTransferred;
    }
}
