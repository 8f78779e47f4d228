/*
 * Models an export of a directory under a policy. The export is named by joining the directory's
 * name, export_name and the policy's name, and toResourceKey builds its key from that joined name
 * plus the caller's array id.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.DirectoryExportResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.PureObject;

public class DirectoryExport extends PureObject {
    public Boolean destroyed = null;
    public FixedReferenceWithType directory = null;
    public Boolean enabled = null;
    public String export_name = null;
    public String path = null;
    public FixedReferenceWithType policy = null;

    /**
     * Joins the three parts with colons: directory dirA, export exp1 and policy pol1 give
     * dirA:exp1:pol1. directory and policy must both be set, or reading .name throws
     * NullPointerException.
     */
    public String getName() {
        return String.format("%s:%s:%s", directory.name, export_name, policy.name);
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        String name = getName();
        return new DirectoryExportResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
