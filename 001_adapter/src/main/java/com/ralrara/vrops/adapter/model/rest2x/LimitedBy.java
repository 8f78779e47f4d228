/*
 * Records what limits a directory: the member and the policy, each as a FixedReferenceWithType.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class LimitedBy {
    public FixedReferenceWithType member = null;
    public FixedReferenceWithType policy = null;
}
