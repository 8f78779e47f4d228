/*
 * Plain holder for a port's name, iqn, nqn, portal, wwn and failover strings, each starting null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Port {

	public Port() {

	}

	public String name = null;
	public String iqn = null;
	public String nqn = null;
	public String portal = null;
	public String wwn = null;
	public String failover = null;
}
