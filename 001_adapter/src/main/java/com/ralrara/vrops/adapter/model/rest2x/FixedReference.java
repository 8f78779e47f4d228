/*
 * Points to another object by id and name only. It defines no toString, so printing it shows
 * Object's default form.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class FixedReference {
    public String id;
    public String name;
}
