package com.ralrara.vrops.adapter.model;

import java.util.Date;

/**
 * One snapshot of a protection group. It is not a resource by itself: ProtectionGroupAndSnapshot
 * pairs it with its group and builds the key from the snapshot name.
 */
public class ProtectionGroupSnapshot {

    /**
     * Full name "pg.suffix", as in "pod1::pg1.daily1". This is the form that getPgSnapshot reads
     * from the names of the volume snapshots the group snapshot took.
     */
    private String name;

    private Date created;

    private String source;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
