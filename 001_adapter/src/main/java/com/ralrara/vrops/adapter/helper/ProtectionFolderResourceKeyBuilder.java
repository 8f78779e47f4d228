/*
 * Builds and reads back resource keys of kind ProtectionFolder. The resource name goes to the
 * constructor, while the name and array id identifiers come from the chained setters; the
 * inherited build() puts them together, and the static getters read the identifiers back.
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.Collection;

public class ProtectionFolderResourceKeyBuilder extends ResourceKeyBuilder {
    public static final String ADAPTER_KIND = "RalraRaAdapter";
    public static final String RESOURCE_KIND = "ProtectionFolder";

    private String name;
    private String arrayId;

    public ProtectionFolderResourceKeyBuilder(String resourceName) {
        super(resourceName);
    }

    /**
     * Must be called before build(); the stored value is only read when build() runs.
     */
    public ProtectionFolderResourceKeyBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public ProtectionFolderResourceKeyBuilder withArrayId(String arrayId) {
        this.arrayId = arrayId;
        return this;
    }

    /**
     * Returns exactly two identifiers, Name then ArrayId, or throws if either value is null.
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

    public static String getName(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "Name");
    }

    public static String getArrayId(ResourceKey resourceKey) {
        return getStringValue(resourceKey, "ArrayId");
    }
}
