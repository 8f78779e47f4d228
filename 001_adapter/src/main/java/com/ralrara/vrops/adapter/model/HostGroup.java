package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.HostGroupResourceKeyBuilder;

import java.util.List;

/**
 * A host group on the array with the names of its member hosts. The list is stored and returned
 * by reference.
 */
public class HostGroup extends PureObject {

    /**
     * Null until set. The list is shared, not copied, so changes made through it by either side
     * show here.
     */
    private List<String> hosts;

    private String name;

    public List<String> getHosts() {
        return this.hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The key is built from the group name, so a group renamed on the array gets a new key.
        return new HostGroupResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
