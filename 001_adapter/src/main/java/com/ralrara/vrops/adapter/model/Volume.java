/*
 * Holds one volume's limits, source, creation time, size, promotion state and datastore usage, and
 * keys the volume by its name and serial. Values come in through the constructor or setters, and
 * the camelCase accessors map onto the snake_case fields.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.VolumeResourceKeyBuilder;

import java.util.Date;

public class Volume extends PureObject {

    /**
     * Limits and remaining time are boxed Longs, so they may be null, while size is a primitive
     * long.
     */
    private Long bandwidth_limit;
    private Long iops_limit;
    private String source;
    private String serial;
    private Date created;
    private String name;
    private long size;
    private Long time_remaining;
    private String promotion_status;
    private String requested_promotion_state;
    /**
     * Not set by the constructor; it stays 0.0 until setDatastoreUsedSpace is called.
     */
    private double datastoreUsedSpace;

    public Volume() {
    }

    public Volume(final Long bandwidth_limit, final Long iops_limit, final String source, final String serial,
                  final Date created, final String name, final Long size, final Long time_remaining,
                  final String promotion_status, final String requested_promotion_state) {
        this.bandwidth_limit = bandwidth_limit;
        this.iops_limit = iops_limit;
        this.source = source;
        this.serial = serial;
        this.created = created;
        this.name = name;
        // The Long size parameter is unboxed into the primitive field, so passing null throws
        // NullPointerException here.
        this.size = size;
        this.time_remaining = time_remaining;
        this.promotion_status = promotion_status;
        this.requested_promotion_state = requested_promotion_state;
    }

    public Long getBandwidthLimit() {
        return bandwidth_limit;
    }

    public void setBandwidthLimit(Long bandwidth_limit) {
        this.bandwidth_limit = bandwidth_limit;
    }

    public Long getIopsLimit() {
        return iops_limit;
    }

    public void setIopsLimit(Long iops_limit) {
        this.iops_limit = iops_limit;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns 0 for a volume made with the no-argument constructor and never sized.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Long getTimeRemaining() {
        return time_remaining;
    }

    public void setTimeRemaining(Long time_remaining) {
        this.time_remaining = time_remaining;
    }

    public String getPromotionStatus() {
        return promotion_status;
    }

    public void setPromotionStatus(String promotion_status) {
        this.promotion_status = promotion_status;
    }

    public String getRequestedPromotionState() {
        return requested_promotion_state;
    }

    public void setRequestedPromotionState(String requested_promotion_state) {
        this.requested_promotion_state = requested_promotion_state;
    }

    public double getDatastoreUsedSpace() {
        return datastoreUsedSpace;
    }

    public void setDatastoreUsedSpace(double datastoreUsedSpace) {
        this.datastoreUsedSpace = datastoreUsedSpace;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The key combines name and serial. Source, size, limits and the other attributes do not
        // affect it, so renaming a volume changes its key input.
        return new VolumeResourceKeyBuilder(name)
            .withSerial(serial)
            .withArrayId(arrayId)
            .build();
    }
}
