/*
 * Holds one replication throughput sample; source and target are plain strings, not Resource
 * objects, and all fields are nullable.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ProtectionGroupsReplicationPerformanceArray {


  public Long bytes_per_sec = null;
  public String id = null;
  public String name = null;
  public String source = null;
  public String target = null;
  public Long time = null;
}
