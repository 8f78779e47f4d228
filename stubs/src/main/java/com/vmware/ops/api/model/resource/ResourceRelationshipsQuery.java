package com.vmware.ops.api.model.resource;

import com.vmware.ops.api.model.common.types.RelationshipType;

import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the host platform's API client: whose related resources to answer, of which relationship and depth.
 */
public class ResourceRelationshipsQuery {

    private Set<UUID> resourceIds;
    private RelationshipType relationshipType;
    private int hierarchyDepth;

    public Set<UUID> getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(Set<UUID> resourceIds) {
        this.resourceIds = resourceIds;
    }

    public RelationshipType getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(RelationshipType relationshipType) {
        this.relationshipType = relationshipType;
    }

    public int getHierarchyDepth() {
        return hierarchyDepth;
    }

    public void setHierarchyDepth(int hierarchyDepth) {
        this.hierarchyDepth = hierarchyDepth;
    }
}
