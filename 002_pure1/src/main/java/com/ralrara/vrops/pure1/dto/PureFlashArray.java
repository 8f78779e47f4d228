/*
 * Describes one array by id, name, fqdn, model, OS and version, plus a long _as_of value.
 */
package com.ralrara.vrops.pure1.dto;

public class PureFlashArray {
    public String id;
    public String name;
    public String fqdn;
    public String model;
    public String os;
    public String version;
    public long _as_of;
}
