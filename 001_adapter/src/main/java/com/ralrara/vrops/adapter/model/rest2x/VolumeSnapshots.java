/*
 * Describes one volume snapshot: its pod, source and volume group as Resource references, plus
 * space figures, provisioned value, serial and suffix. Every field starts null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class VolumeSnapshots {


	public Long created = null;
	public Boolean destroyed = null;
	public String id = null;
	public String name = null;
	public Resource pod = null;
	public Long provisioned = null;
	public String serial = null;
	public Resource source = null;
	public Space space = null;
	public String suffix = null;
	public Long time_remaining = null;
	public Resource volume_group = null;


}
