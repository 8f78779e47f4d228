/*
 * Space figures shared by volumes, snapshots, volume groups and protection groups; a subset of
 * PodSpace without the replication, effective and used_provisioned fields, each starting null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Space {


	public Float data_reduction = null;
	public Long shared = null;
	public Long snapshots = null;
	public Long system = null;
	public Float thin_provisioning = null;
	public Long total_physical = null;
	public Long total_provisioned = null;
	public Float total_reduction = null;
	public Long unique = null;
	public Long virtual = null;
	public Long total_used = null;

}
