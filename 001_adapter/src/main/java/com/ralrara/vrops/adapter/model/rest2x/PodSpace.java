/*
 * Holds the space figures a Pods object reaches through its space field, ratios as Float and the
 * rest as Long; every field starts null, so an unset value stays null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class PodSpace {


  public Float data_reduction = null;
  public Long replication = null;
  public Long replication_effective = null;
  public Long shared = null;
  public Long shared_effective = null;
  public Long snapshots = null;
  public Long system = null;
  public Float thin_provisioning = null;
  public Long total_physical = null;
  public Long total_provisioned = null;
  public Float total_reduction = null;
  public Long total_used = null;
  public Long unique = null;
  public Long used_provisioned = null;
  public Long virtual = null;

}
