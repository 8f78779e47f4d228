// Stand-in for the host monitoring platform's SDK: the key of a resource.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A resource's name, kind, adapter kind and identifiers, in the order they were added. Two keys
 * are equal when their adapter kinds, resource kinds and the identifiers that are part of
 * uniqueness are equal; the name counts only for a key that has no such identifier.
 */
public class ResourceKey {
    private String resourceName;
    private final String resourceKind;
    private final String adapterKind;
    private final List<ResourceIdentifierConfig> identifiers = new ArrayList<>();

    public ResourceKey(String resourceName, String resourceKind, String adapterKind) {
        this.resourceName = resourceName;
        this.resourceKind = resourceKind;
        this.adapterKind = adapterKind;
    }

    public ResourceKey(String resourceName, String resourceKind, String adapterKind,
            Collection<ResourceIdentifierConfig> identifiers) {
        this(resourceName, resourceKind, adapterKind);
        addIdentifiers(identifiers);
    }

    public void addIdentifier(ResourceIdentifierConfig identifier) {
        identifiers.add(identifier);
    }

    public void addIdentifiers(Collection<ResourceIdentifierConfig> identifiers) {
        this.identifiers.addAll(identifiers);
    }

    public List<ResourceIdentifierConfig> getIdentifiers() {
        return identifiers;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceKind() {
        return resourceKind;
    }

    public String getAdapterKind() {
        return adapterKind;
    }

    private List<Object> identity() {
        List<Object> identity = new ArrayList<>();
        identity.add(adapterKind);
        identity.add(resourceKind);
        for (ResourceIdentifierConfig identifier : identifiers) {
            if (identifier.isPartOfUniqueness()) {
                identity.add(identifier.getKey());
                identity.add(identifier.getValue());
            }
        }
        if (identity.size() == 2) {
            identity.add(resourceName);
        }
        return identity;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey && identity().equals(((ResourceKey) other).identity());
    }

    @Override
    public int hashCode() {
        return Objects.hash(identity().toArray());
    }

    @Override
    public String toString() {
        return resourceKind + " \"" + resourceName + "\" " + identifiers.stream()
                .map(identifier -> identifier.getKey() + "=" + identifier.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
