/*
 * Builds the resource key for a VVol VM folder from a resource name, a folder name and an array
 * id, set fluently. Static getters read the Name and ArrayId identifiers back from existing keys.
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.Collection;

public class VvolVmFolderResourceKeyBuilder extends ResourceKeyBuilder {
    public static final String ADAPTER_KIND = "RalraRaAdapter";
    public static final String RESOURCE_KIND = "VvolVmFolder";

    private String name;
    private String arrayId;

    public VvolVmFolderResourceKeyBuilder(String resourceName) {
        super(resourceName);
    }

    public VvolVmFolderResourceKeyBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public VvolVmFolderResourceKeyBuilder withArrayId(String arrayId) {
        this.arrayId = arrayId;
        return this;
    }

    /**
     * Both fields go to the inherited helper in this order, with no null check here, so any
     * validation of missing values is the helper's.
     */
    @Override
    protected Collection<ResourceIdentifierConfig> getIdentifiers() {
        return getResourceIdentifierConfigs(name, arrayId);
    }

    @Override
    protected String getResourceKind() {
        return RESOURCE_KIND;
    }

    @Override
    protected String getAdapterKind() {
        return ADAPTER_KIND;
    }

    /**
     * The Name and ArrayId literals in these getters must match the identifier names the helper
     * writes for the lookups to succeed.
     */
    public static String getName(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "Name");
    }

    public static String getArrayId(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "ArrayId");
    }
}
