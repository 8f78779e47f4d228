/*
 * Carries the same strings as Port without name and failover; each starts null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class PortCommon {

	public PortCommon() {

	}

	public String iqn = null;
	public String nqn = null;
	public String portal = null;
	public String wwn = null;
}
