/*
 * Points to a resource by id, name, fqdn and type; both alert and metric items use it.
 */
package com.ralrara.vrops.pure1.dto;

public class PureResourceRef {
    public String id;
    public String name;
    public String fqdn;
    public String resource_type;
}
