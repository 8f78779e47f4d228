/*
 * Builds resource keys of kind Directory under RalraRaAdapter from a resource name, a name and an
 * array id. The with-methods return this so they can be chained. The overridden hooks pass the
 * values and kinds to ResourceKeyBuilder, and the static getters pull Name and ArrayId back out of
 * an existing key.
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.Collection;

public class DirectoryResourceKeyBuilder extends ResourceKeyBuilder {
    public static final String ADAPTER_KIND     = "RalraRaAdapter";
    public static final String RESOURCE_KIND    = "Directory";

    private String name;
    private String arrayId;

    public DirectoryResourceKeyBuilder(String resourceName) {
        super(resourceName);
    }

    public DirectoryResourceKeyBuilder withName(String name) {
        this.name = name;
        return this;
    }
    public DirectoryResourceKeyBuilder withArrayId(String arrayId) {
        this.arrayId = arrayId;
        return this;
    }

    @Override
    protected Collection<ResourceIdentifierConfig> getIdentifiers() {
        // Both values go to getResourceIdentifierConfigs in this order, name first; either may
        // still be null if its with-method was skipped.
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
