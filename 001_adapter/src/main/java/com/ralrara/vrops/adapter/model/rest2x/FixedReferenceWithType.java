/*
 * Points to another object by id and name, plus a nullable resource_type.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class FixedReferenceWithType {
    public String id;
    public String name;
    public String resource_type = null;
}
