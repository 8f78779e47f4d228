/*
 * Models a file-system directory that can turn itself into a resource key. toResourceKey passes
 * the name field to DirectoryResourceKeyBuilder, both as the constructor argument and through
 * withName, together with the array id the caller supplies. getName returns that same field, so
 * the key and the displayed name match.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.DirectoryResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.PureObject;

public class Directory extends PureObject {
    public Long created = null;
    public Boolean destroyed = null;
    public String directory_name = null;
    public FixedReference file_system = null;
    public String id = null;
    public LimitedBy limited_by = null;
    public String name = null;
    public String path = null;
    public Space space = null;
    public Long time_remaining = null;

    public String getName() {
        return name;
    }

    /**
     * Needs name to be set: a null name goes straight into the builder.
     */
    @Override
    public ResourceKey toResourceKey(String arrayId) {
        return new DirectoryResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
