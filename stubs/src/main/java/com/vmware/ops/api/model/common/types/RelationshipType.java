package com.vmware.ops.api.model.common.types;

/**
 * Stand-in for the host platform's API client: how resources are related to a given one.
 */
public enum RelationshipType {
    /** Direct children. */
    CHILD,
    /** Children, their children and so on, down to a depth. */
    DESCENDANT
}
