/*
 * A volume reference with id, name and a nullable destroyed flag.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class VolumeResource {

	public VolumeResource() {
	}

	public String id = null;
	public String name = null;
	public Boolean destroyed = null;
}
