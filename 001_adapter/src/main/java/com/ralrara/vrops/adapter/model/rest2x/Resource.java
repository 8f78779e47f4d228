/*
 * An id and name pair used to reference a pod, source or volume group.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Resource {

    public Resource() {
    }

    public String id = null;
    public String name = null;

}
