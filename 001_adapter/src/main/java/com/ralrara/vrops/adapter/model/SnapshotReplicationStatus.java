package com.ralrara.vrops.adapter.model;

import java.util.Date;

/**
 * Replication status of one snapshot of a remote protection group. Data transferred is in bytes;
 * both it and the progress are boxed and may be null when the array does not report them.
 */
public class SnapshotReplicationStatus {

    private Date completed;
    private Date started;
    private Date created;
    /**
     * In bytes. Null means the array did not report it, so check for null before unboxing.
     */
    private Long data_transferred;
    /**
     * Null when not reported. getProgress returns the boxed value, so unboxing a null one throws.
     */
    private Double progress;
    private Long logical_data_transferred;
    private String source;
    private String name;

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Long getDataTransferred() {
        return data_transferred;
    }

    public void setDataTransferred(Long data_transferred) {
        this.data_transferred = data_transferred;
    }

    public Double getProgress() {
        return progress;
    }

    public void setProgress(Double progress) {
        this.progress = progress;
    }

    public void setLogicalDataTransferred(Long logical_data_transferred) {
        this.logical_data_transferred = logical_data_transferred;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setName(String name) {
        this.name = name;
    }
}
