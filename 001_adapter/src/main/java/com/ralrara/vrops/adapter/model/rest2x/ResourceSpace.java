/*
 * Attaches a Space snapshot and a time value to a resource name.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ResourceSpace {
  public String name = null;
  public Space space = null;
  public Long time = null;
}
