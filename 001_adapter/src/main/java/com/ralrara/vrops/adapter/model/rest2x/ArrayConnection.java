/*
 * Describes a connection to another array as nullable public fields, with its addresses,
 * replication transport, status and a nested Throttle.
 */
package com.ralrara.vrops.adapter.model.rest2x;

import java.util.List;

public class ArrayConnection {
    public String id = null;
    public String management_address = null;
    public String name = null;
    public List<String> replication_addresses = null;
    public String replication_transport = null;
    public String status = null;
    public Throttle throttle = null;
    public String type = null;
    public String version = null;
}
