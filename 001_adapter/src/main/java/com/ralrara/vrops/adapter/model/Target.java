package com.ralrara.vrops.adapter.model;

/**
 * A replication target of a protection group: the target array's name and whether replication to
 * it is allowed. allowed is boxed and may be null.
 */
public class Target {

    private final String name;

    /**
     * Null means the array did not say, which is not the same as false.
     */
    private final Boolean allowed;

    public Target(String name, Boolean allowed) {
        this.name = name;
        this.allowed = allowed;
    }

    public String getName() {
        return name;
    }
}
