// Stand-in for the host monitoring platform's SDK: a resource as the host knows it.
package com.integrien.alive.common.adapter3.config;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.util.CommonConstants;

import java.util.Collection;

/**
 * A resource's key, with its state, its id and (for an adapter instance) its credential. The kind,
 * name and identifiers are those of the key.
 */
public class ResourceConfig {
    private final ResourceKey resourceKey;
    private CredentialConfig resourceCredential;
    private CommonConstants.ResourceStateEnum state = CommonConstants.ResourceStateEnum.RESOURCE_STATE_NORMAL;
    private Long resourceId;

    public ResourceConfig(ResourceKey resourceKey) {
        this.resourceKey = resourceKey;
    }

    public ResourceKey getResourceKey() {
        return resourceKey;
    }

    public String getAdapterKind() {
        return resourceKey.getAdapterKind();
    }

    public String getResourceKind() {
        return resourceKey.getResourceKind();
    }

    public String getResourceName() {
        return resourceKey.getResourceName();
    }

    public void setResourceName(String resourceName) {
        resourceKey.setResourceName(resourceName);
    }

    public Collection<ResourceIdentifierConfig> getResourceIdentifiers() {
        return resourceKey.getIdentifiers();
    }

    public CredentialConfig getResourceCredential() {
        return resourceCredential;
    }

    public void setResourceCredential(CredentialConfig resourceCredential) {
        this.resourceCredential = resourceCredential;
    }

    public CommonConstants.ResourceStateEnum getState() {
        return state;
    }

    public void setState(CommonConstants.ResourceStateEnum state) {
        this.state = state;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }
}
