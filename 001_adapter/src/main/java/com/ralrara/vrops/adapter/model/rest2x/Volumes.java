/*
 * Describes one volume with its pod, source and volume group references, qos limits, space,
 * priority and promotion fields. All fields are boxed and start null, so unboxing priority or
 * connection_count needs a null check first.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Volumes {


	public Long connection_count = null;
	public Long created = null;
	public Boolean destroyed = null;
	public String host_encryption_key_status = null;
	public String id = null;
	public String name = null;
	public Resource pod = null;
	public Integer priority = null;
	public String promotion_status = null;
	public Long provisioned = null;
	public Qos qos = null;

	public String requested_promotion_state = null;
	public String serial = null;
	public Resource source = null;
	public Space space = null;
	public String subtype = null;
	public Long time_remaining = null;
	public Resource volume_group = null;


}
