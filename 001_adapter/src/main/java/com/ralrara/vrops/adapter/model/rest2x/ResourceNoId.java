/*
 * A name-only reference, used where no id is carried.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ResourceNoId {


  public ResourceNoId() { }

  public String name = null;

}
