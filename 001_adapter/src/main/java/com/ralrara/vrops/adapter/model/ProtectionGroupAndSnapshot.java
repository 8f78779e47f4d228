/*
 * Wraps a protection group and one of its snapshots as a mutable pair so the snapshot can be
 * reported as a resource of its own.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.ProtectionGroupSnapshotResourceKeyBuilder;

// Helper class pairing a protection group with one of its snapshots.
public class ProtectionGroupAndSnapshot extends PureObject {
    private ProtectionGroup protectionGroup;
    private ProtectionGroupSnapshot protectionGroupSnapshot;

    public ProtectionGroupAndSnapshot() {
        super();
    }

    public ProtectionGroupAndSnapshot(ProtectionGroup protectionGroup,
                                      ProtectionGroupSnapshot protectionGroupSnapshot) {
        super();
        this.protectionGroup = protectionGroup;
        this.protectionGroupSnapshot = protectionGroupSnapshot;
    }

    public ProtectionGroup getProtectionGroup() {
        return protectionGroup;
    }

    public void setProtectionGroup(ProtectionGroup protectionGroup) {
        this.protectionGroup = protectionGroup;
    }

    public ProtectionGroupSnapshot getProtectionGroupSnapshot() {
        return protectionGroupSnapshot;
    }

    public void setProtectionGroupSnapshot(ProtectionGroupSnapshot protectionGroupSnapshot) {
        this.protectionGroupSnapshot = protectionGroupSnapshot;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        // Only the snapshot's name feeds the key, as both the builder name and the key name, and
        // the protection group is ignored. A snapshot left null by the no-argument constructor
        // makes this throw NullPointerException.
        ProtectionGroupSnapshot pgs = this.getProtectionGroupSnapshot();
        return new ProtectionGroupSnapshotResourceKeyBuilder(pgs.getName())
                .withName(pgs.getName())
                .withArrayId(arrayId)
                .build();
    }
}
