// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.resource;

import java.util.List;

/**
 * A resource's key (name, kinds, identifiers).
 */
public class ResourceKeyDto {

    private final String name;
    private final String resourceKindKey;
    private final String adapterKindKey;
    private final List<ResourceIdentifier> resourceIdentifiers;

    public ResourceKeyDto(String name, String resourceKindKey, String adapterKindKey,
            List<ResourceIdentifier> resourceIdentifiers) {
        this.name = name;
        this.resourceKindKey = resourceKindKey;
        this.adapterKindKey = adapterKindKey;
        this.resourceIdentifiers = resourceIdentifiers;
    }

    public String getName() {
        return name;
    }

    public String getResourceKindKey() {
        return resourceKindKey;
    }

    public String getAdapterKindKey() {
        return adapterKindKey;
    }

    public List<ResourceIdentifier> getResourceIdentifiers() {
        return resourceIdentifiers;
    }
}
