package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.PureVVolVMResourceKeyBuilder;

import java.util.UUID;

/**
 * A vSphere VM backed by virtual volumes on the array. The VM name is both the resource name and
 * the Name identifier, so the collector finds the VM again by the name in its key.
 */
public class VM extends PureObject {

    private final String vmName;

    /**
     * Not part of the key; only the VM name is. Two VMs with the same name on one array therefore
     * map to one key.
     */
    private final UUID uuid;

    private final String hostName;

    public VM(String vmName, UUID uuid, String hostName) {
        this.vmName = vmName;
        this.uuid = uuid;
        this.hostName = hostName;
    }

    public String getVmName() {
        return vmName;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getHostName() {
        return hostName;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // The collector finds the VM again by this name, so a renamed VM shows up as a new
        // resource.
        return new PureVVolVMResourceKeyBuilder(vmName)
                .withName(vmName)
                .withArrayId(arrayId)
                .build();
    }
}
