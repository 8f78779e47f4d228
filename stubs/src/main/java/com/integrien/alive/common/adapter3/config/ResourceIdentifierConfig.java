// Stand-in for the host monitoring platform's SDK: one identifier of a resource.
package com.integrien.alive.common.adapter3.config;

/**
 * An identifier's key and value, and whether it is part of the resource's identity.
 */
public class ResourceIdentifierConfig {
    private final String key;
    private final String value;
    private final boolean partOfUniqueness;

    public ResourceIdentifierConfig(String key, String value, boolean isPartOfUniqueness) {
        this.key = key;
        this.value = value;
        this.partOfUniqueness = isPartOfUniqueness;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isPartOfUniqueness() {
        return partOfUniqueness;
    }
}
