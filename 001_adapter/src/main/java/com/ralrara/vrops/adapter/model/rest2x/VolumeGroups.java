/*
 * Describes one volume group with its pod, qos limits, space, volume count and priority
 * adjustment; every field starts null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class VolumeGroups {

  public String id = null;
  public String name = null;
  public Resource pod = null;
  public Boolean destroyed = null;
  public Qos qos = null;
  public Space space = null;
  public Long time_remaining = null;
  public Long volume_count = null;

  public PriorityAdjustment priority_adjustment = null;

}
