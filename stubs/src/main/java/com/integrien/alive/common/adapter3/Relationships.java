// Stand-in for the host monitoring platform's SDK: the children of a parent resource.
package com.integrien.alive.common.adapter3;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * A parent resource, its children, and the adapter kinds whose children it replaces.
 */
public class Relationships {
    private ResourceKey parent;
    private Collection<ResourceKey> children = Collections.emptyList();
    private Set<String> childKindsToClear = Collections.emptySet();

    public void setRelationships(ResourceKey parent, Collection<ResourceKey> children) {
        this.parent = parent;
        this.children = children;
    }

    public void setRelationships(ResourceKey parent, Collection<ResourceKey> children, Set<String> childKindsToClear) {
        setRelationships(parent, children);
        this.childKindsToClear = childKindsToClear;
    }

    public ResourceKey getParent() {
        return parent;
    }

    public Collection<ResourceKey> getChildren() {
        return children;
    }

    public Set<String> getChildKindsToClear() {
        return childKindsToClear;
    }
}
