// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.common.types;

/**
 * How resources are related to a given one.
 */
public enum RelationshipType {
    /** Direct children. */
    CHILD,
    /** Children, their children and so on, down to a depth. */
    DESCENDANT
}
