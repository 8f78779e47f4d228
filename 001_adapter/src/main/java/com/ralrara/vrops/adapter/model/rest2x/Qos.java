/*
 * Two nullable Long limits, shared by volumes and volume groups.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Qos {


	public Long bandwidth_limit = null;
	public Long iops_limit = null;

}
