/*
 * Describes one protection group snapshot, with pod and source as id and name Resource pairs and
 * space as shared Space figures; all fields start null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ProtectionGroupSnapshots {


	public Long created = null;
	public Boolean destroyed = null;
	public ProtectionGroupEradicationConfig eradication_config = null;
	public String id = null;
	public String name = null;
	public Resource pod = null;
	public Resource source = null;
	public Space space = null;
	public String suffix = null;
	public Long time_remaining = null;
}
