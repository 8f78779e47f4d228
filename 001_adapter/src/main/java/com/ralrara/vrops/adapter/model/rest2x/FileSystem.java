/*
 * Models a file system, with the pod that holds it as a FixedReference. toResourceKey passes the
 * name field to FileSystemResourceKeyBuilder, both as the constructor argument and through
 * withName, with the caller's array id; getName returns the same field.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.FileSystemResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.PureObject;

public class FileSystem extends PureObject {
    public Long created = null;
    public Boolean destroyed = null;
    public String id = null;
    public String name = null;
    public FixedReference pod = null;
    public Long time_remaining = null;

    public String getName() {
        return name;
    }

    @Override
    public ResourceKey toResourceKey(String arrayId) {
        return new FileSystemResourceKeyBuilder(name)
                .withName(name)
                .withArrayId(arrayId)
                .build();
    }
}
