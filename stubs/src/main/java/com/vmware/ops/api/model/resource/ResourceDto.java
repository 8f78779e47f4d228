// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.resource;

import java.util.List;
import java.util.UUID;

/**
 * One resource the host knows (its id and key).
 */
public class ResourceDto {

    private final UUID identifier;
    private final ResourceKeyDto resourceKey;

    public ResourceDto(UUID identifier, ResourceKeyDto resourceKey) {
        this.identifier = identifier;
        this.resourceKey = resourceKey;
    }

    /** The host's id of the resource. */
    public UUID getIdentifier() {
        return identifier;
    }

    public ResourceKeyDto getResourceKey() {
        return resourceKey;
    }

    /** One page of resources. */
    public static class ResourceDtoList {

        private final List<ResourceDto> resourceList;

        public ResourceDtoList(List<ResourceDto> resourceList) {
            this.resourceList = resourceList;
        }

        public List<ResourceDto> getResourceList() {
            return resourceList;
        }
    }

    /** The resources related to one resource (e.g. its parents). */
    public static class ResourceRelationDto {

        private final List<ResourceDto> resourceList;

        public ResourceRelationDto(List<ResourceDto> resourceList) {
            this.resourceList = resourceList;
        }

        public List<ResourceDto> getResourceList() {
            return resourceList;
        }
    }
}
