package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.ProtectionGroupResourceKeyBuilder;

import java.util.List;

/**
 * A protection group with its targets and the names of its member volumes, hosts and host groups.
 * The lists are stored and returned by reference. The source is the name of the array the group
 * belongs to.
 */
public class ProtectionGroup extends PureObject {

    /**
     * The lists are shared, not copied, and null until set. Members are referred to by name, not
     * by key.
     */
    private List<Target> targets;
    private List<String> hgroups;
    private List<String> hosts;
    private List<String> volumes;
    private String name;
    /**
     * The name of the owning array, not its id, so compare it with the array name.
     */
    private String source;
    private Long time_remaining;

    public List<Target> getTargets() {
        return targets;
    }

    public void setTargets(List<Target> targets) {
        this.targets = targets;
    }

    public List<String> getHGroups() {
        return hgroups;
    }

    public void setHGroups(List<String> hgroups) {
        this.hgroups = hgroups;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<String> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<String> volumes) {
        this.volumes = volumes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTimeRemaining(Long time_remaining) {
        this.time_remaining = time_remaining;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // A group inside a pod is named with the pod prefix, as in "pod1::pg1". The key keeps that
        // full name, so same-named groups in different pods stay apart.
        return new ProtectionGroupResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
