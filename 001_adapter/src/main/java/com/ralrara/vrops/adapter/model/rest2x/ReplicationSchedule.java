/*
 * Nullable at, frequency and enabled settings plus an optional blackout TimeWindow.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ReplicationSchedule {
  public Long at = null;
  public TimeWindow blackout = null;
  public Boolean enabled = null;
  public Long frequency = null;
}
