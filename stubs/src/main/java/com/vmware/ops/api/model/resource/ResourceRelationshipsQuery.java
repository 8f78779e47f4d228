// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.resource;

import com.vmware.ops.api.model.common.types.RelationshipType;

import java.util.Set;
import java.util.UUID;

/**
 * Whose related resources to answer, of which relationship and depth.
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
