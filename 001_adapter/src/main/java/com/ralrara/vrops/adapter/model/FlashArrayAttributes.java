package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;

/**
 * The array itself, root of the FlashArrayTree. Its id scopes the keys of every other object, and
 * the alerts of the array are attached here.
 */
public class FlashArrayAttributes extends PureObject {

    /**
     * Null until set, as are the other fields; nothing here gives them defaults.
     */
    private String arrayName;

    /**
     * The value other objects take as arrayId in their toResourceKey, so every key in the tree
     * carries it.
     */
    private String id;

    private String version;

    private String revision;

    public String getArrayName() {
        return arrayName;
    }

    public void setArrayName(String arrayName) {
        this.arrayName = arrayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    /**
     * The array is the adapter instance, whose key the host supplies; no key is built from the
     * array itself, so this returns null.
     */
    @Override
    public ResourceKey toResourceKey(String arrayId) {
        return null;
    }
}
