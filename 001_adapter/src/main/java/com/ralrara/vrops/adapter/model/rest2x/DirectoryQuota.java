/*
 * Models a quota rule on a directory under a policy. Its name joins the directory's name,
 * rule_name and the policy's name, and toResourceKey builds its key from that name plus the
 * caller's array id.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.DirectoryQuotaResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.PureObject;

public class DirectoryQuota extends PureObject {
    public FixedReferenceWithType directory = null;
    public Boolean enabled = null;
    public Boolean enforced = null;
    public String path = null;
    public Float percentage_used = null;
    public FixedReferenceWithType policy = null;
    public Long quota_limit = null;
    public String rule_name = null;
    public Long usage = null;

    /**
     * Joins the parts with colons: directory dirA, rule r1 and policy pol1 give dirA:r1:pol1. A
     * null directory or policy throws NullPointerException, and a null rule_name prints as null.
     */
    public String getName() {
        return String.format("%s:%s:%s", directory.name, rule_name, policy.name);
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        String name = getName();
        return new DirectoryQuotaResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
