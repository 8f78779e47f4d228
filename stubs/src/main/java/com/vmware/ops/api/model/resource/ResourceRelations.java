// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.resource;

import java.util.List;
import java.util.UUID;

/**
 * One resource's related resources.
 */
public class ResourceRelations {

    private final UUID resourceId;
    private final List<ResourceDto> relatedResources;

    public ResourceRelations(UUID resourceId, List<ResourceDto> relatedResources) {
        this.resourceId = resourceId;
        this.relatedResources = relatedResources;
    }

    /** The related resources of several resources. */
    public static class ResourcesRelations {

        private final List<ResourceRelations> resourcesRelations;

        public ResourcesRelations(List<ResourceRelations> resourcesRelations) {
            this.resourcesRelations = resourcesRelations;
        }

        public List<ResourceRelations> getResourcesRelations() {
            return resourcesRelations;
        }
    }
}
