/*
 * Describes one protection group: counts of hosts, host groups, targets and volumes, snapshot and
 * replication schedules, source and target retention policies, and space. Each field is a nullable
 * boxed value, so a count must be checked for null before it is unboxed.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ProtectionGroups {


  public Boolean destroyed = null;
  public ProtectionGroupEradicationConfig eradication_config = null;
  public Long host_count = null;
  public Long host_group_count = null;
  public String id = null;
  public Boolean is_local = null;
  public String name = null;
  public Resource pod = null;
  public ReplicationSchedule replication_schedule = null;
  public String retention_lock = null;
  public SnapshotSchedule snapshot_schedule = null;
  public Resource source = null;
  public RetentionPolicy source_retention = null;
  public Space space = null;
  public Long target_count = null;
  public RetentionPolicy target_retention = null;
  public Long time_remaining = null;
  public Long volume_count = null;

}
