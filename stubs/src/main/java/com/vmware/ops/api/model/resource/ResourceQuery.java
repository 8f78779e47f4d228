// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.resource;

import com.vmware.ops.api.model.common.types.RelationshipType;

import java.util.UUID;

/**
 * Which resources to look up (an unset part matches all).
 */
public class ResourceQuery {

    private String[] adapterKind;
    private String[] resourceKind;
    private UUID[] resourceId;
    private RelationshipType includeRelated;

    public String[] getAdapterKind() {
        return adapterKind;
    }

    public void setAdapterKind(String[] adapterKind) {
        this.adapterKind = adapterKind;
    }

    public String[] getResourceKind() {
        return resourceKind;
    }

    public void setResourceKind(String[] resourceKind) {
        this.resourceKind = resourceKind;
    }

    public UUID[] getResourceId() {
        return resourceId;
    }

    public void setResourceId(UUID[] resourceId) {
        this.resourceId = resourceId;
    }

    /** Related resources to add to the ones found, or null for none. */
    public RelationshipType getIncludeRelated() {
        return includeRelated;
    }

    public void setIncludeRelated(RelationshipType includeRelated) {
        this.includeRelated = includeRelated;
    }
}
