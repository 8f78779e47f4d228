/*
 * Holds one parent resource key with its child keys and turns them into the framework's
 * Relationships object. Instances compare by parent and by unordered child membership, and the
 * hash code comes from the parent alone.
 */
package com.ralrara.vrops.adapter.model;

import com.google.common.collect.Sets;
import com.integrien.alive.common.adapter3.Relationships;
import com.integrien.alive.common.adapter3.ResourceKey;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nullable;

public class PureRelationships {

    private final ResourceKey parent;
    private final Collection<ResourceKey> children;

    // Child kinds whose previously set children are cleared
    private static Set<String> childKindsToClear = Sets.newHashSet("RalraRaAdapter");

    public PureRelationships(final ResourceKey parent,
                             final Collection<ResourceKey> children) {
        this.parent = parent;
        this.children = children;
    }

    public ResourceKey getParent() {
        return parent;
    }

    public Collection<ResourceKey> getChildren() {
        return children;
    }

    @Nullable
    public Relationships getRelationships() {
        Relationships relationships = new Relationships();
        // A null child collection is sent as an empty list, so the parent is given no children
        // rather than null.
        relationships.setRelationships(parent, children == null ? Collections.emptyList() : children, childKindsToClear);
        return relationships;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }

        if (other instanceof PureRelationships) {
            final PureRelationships otherRelationships = (PureRelationships) other;
            // Child order is ignored, because equal sizes plus containsAll decide the result. For
            // example, [a, b] equals [b, a], and [a, a, b] also equals [a, b, b].
            if (parent.equals(otherRelationships.parent)) {
                if (children == null && otherRelationships.children == null) {
                    return true;
                } else if (children != null && otherRelationships.children != null
                        && children.size() == otherRelationships.children.size()) {
                    return children.containsAll(otherRelationships.children);
                }
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashing only the parent stays consistent with equals, since equal objects always share
        // an equal parent.
        return parent.hashCode();
    }
}
