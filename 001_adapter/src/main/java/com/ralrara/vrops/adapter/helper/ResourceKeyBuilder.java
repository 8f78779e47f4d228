/*
 * Base for the adapter's resource key builders: build() joins the resource name given at
 * construction with the kind, adapter kind and identifiers a subclass supplies. It also holds the
 * shared name-and-array-id check and static helpers that read identifier values back from a key.
 */
package com.ralrara.vrops.adapter.helper;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ResourceKeyBuilder {
    private final String resourceName;

    public ResourceKeyBuilder(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * Subclass hooks run on each call, so changing a setter between two build() calls yields a
     * differently identified key.
     */
    public ResourceKey build() {
        ResourceKey resourceKey = new ResourceKey(resourceName, getResourceKind(), getAdapterKind());
        resourceKey.addIdentifiers(getIdentifiers());
        return resourceKey;
    }

    protected abstract Collection<ResourceIdentifierConfig> getIdentifiers();

    /**
     * Name is checked before array id, so with both null the message names Name; on success the
     * list holds exactly Name then ArrayId.
     */
    Collection<ResourceIdentifierConfig> getResourceIdentifierConfigs(String name, String arrayId) {
        List<ResourceIdentifierConfig> identifiers = new ArrayList<>();
        if (name != null) {
            identifiers.add(new ResourceIdentifierConfig("Name", name, true));
            if (arrayId != null) {
                identifiers.add(new ResourceIdentifierConfig("ArrayId", arrayId, true));
            } else {
                throw new RuntimeException("ArrayId is a required field.");
            }
        } else {
            throw new RuntimeException("Name is a required field.");
        }
        return identifiers;
    }

    /**
     * Returns the first identifier whose key matches exactly, and throws a "required field"
     * RuntimeException when none does.
     */
    static String getStringValue(ResourceKey resourceKey, String key) {
        for (ResourceIdentifierConfig config : resourceKey.getIdentifiers()) {
            if (config.getKey().equals(key)) {
                return config.getValue();
            }
        }
        throw new RuntimeException(String.format("%s is a required field.", key));
    }

    /**
     * Only "true" and "Yes" count as true, so "TRUE" or "yes" give false; a missing key throws.
     */
    static boolean getBooleanValue(ResourceKey resourceKey, String key) {
        String stringValue = getStringValue(resourceKey, key);
        return "true".equals(stringValue) || "Yes".equals(stringValue);
    }

    protected abstract String getResourceKind();

    protected abstract String getAdapterKind();
}
