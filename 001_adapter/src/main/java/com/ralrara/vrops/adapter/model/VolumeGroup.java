/*
 * Holds a volume group's bandwidth and IOPS limits, remaining time and member volume names, and
 * keys the group by its name alone.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.VolumeGroupResourceKeyBuilder;

import java.util.List;

public class VolumeGroup extends PureObject {

    /**
     * These are boxed Longs, so each limit and the remaining time may be null when absent or never
     * set.
     */
    private Long bandwidth_limit;
    private Long iops_limit;
    private String name;
    private Long time_remaining;
    private List<String> volumes;

    public VolumeGroup() {
    }

    public VolumeGroup(final Long bandwidth_limit, final Long iops_limit, final String name, final Long time_remaining, final List<String> volumes) {
        this.bandwidth_limit = bandwidth_limit;
        this.iops_limit = iops_limit;
        this.name = name;
        this.time_remaining = time_remaining;
        // The volume name list is kept by reference, not copied, so the caller's later edits are
        // visible here.
        this.volumes = volumes;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTimeRemaining() {
        return time_remaining;
    }

    public void setTimeRemaining(Long time_remaining) {
        this.time_remaining = time_remaining;
    }

    public List<String> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<String> volumes) {
        this.volumes = volumes;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The name serves as both builder name and key name. A null name from the no-argument
        // constructor is passed straight to the builder.
        return new VolumeGroupResourceKeyBuilder(name)
            .withName(name)
            .withArrayId(arrayId)
            .build();
    }
}
