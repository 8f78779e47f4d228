/*
 * Like ReplicationSchedule but with no blackout window; all fields are nullable.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class SnapshotSchedule {
  public Long at = null;
  public Boolean enabled = null;
  public Long frequency = null;
}
