// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.resource;

/**
 * One identifier of a resource's key.
 */
public class ResourceIdentifier {

    private final String name;
    private final String value;
    private final boolean uniquelyIdentifying;

    public ResourceIdentifier(String name, String value, boolean uniquelyIdentifying) {
        this.name = name;
        this.value = value;
        this.uniquelyIdentifying = uniquelyIdentifying;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isUniquelyIdentifying() {
        return uniquelyIdentifying;
    }
}
