/*
 * Bundles a ProtectionGroup with its snapshot replication statuses and the names of its member
 * volumes, hosts and host groups. It builds its resource key from the group's name.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.RemoteProtectionGroupResourceKeyBuilder;

import java.util.List;

public class RemoteProtectionGroup extends PureObject {

    private ProtectionGroup protectionGroup;
    private List<SnapshotReplicationStatus> replicationStatus;

    /**
     * Member lists hold names only, not model objects.
     */
    private List<String> volumes;
    private List<String> hosts;
    private List<String> hostGroups;

    /**
     * Leaves every field null, so setProtectionGroup must be called before toResourceKey.
     */
    public RemoteProtectionGroup() {
    }

    public RemoteProtectionGroup(ProtectionGroup protectionGroup,
                                 List<SnapshotReplicationStatus> replicationStatus,
                                 List<String> volumes,
                                 List<String> hosts,
                                 List<String> hostGroups) {
        // The lists are stored as given, so later changes by the caller show through the getters.
        this.protectionGroup = protectionGroup;
        this.replicationStatus = replicationStatus;
        this.volumes = volumes;
        this.hosts = hosts;
        this.hostGroups = hostGroups;
    }


    public ProtectionGroup getProtectionGroup() {
        return protectionGroup;
    }

    public void setProtectionGroup(ProtectionGroup protectionGroup) {
        this.protectionGroup = protectionGroup;
    }

    public List<SnapshotReplicationStatus> getReplicationStatus() {
        return replicationStatus;
    }

    public void setReplicationStatus(List<SnapshotReplicationStatus> replicationStatus) {
        this.replicationStatus = replicationStatus;
    }

    public List<String> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<String> volumes) {
        this.volumes = volumes;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<String> getHostGroups() {
        return hostGroups;
    }

    public void setHostGroups(List<String> hostGroups) {
        this.hostGroups = hostGroups;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The group's name is used as both builder name and key name. Replication status and
        // member lists play no part, so two instances wrapping groups with the same name give the
        // builder the same inputs.
        ProtectionGroup pg = this.getProtectionGroup();
        return new RemoteProtectionGroupResourceKeyBuilder(pg.getName())
                .withName(pg.getName())
                .withArrayId(arrayId)
                .build();
    }
}
