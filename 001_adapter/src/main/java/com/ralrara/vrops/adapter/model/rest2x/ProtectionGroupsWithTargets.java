/*
 * Links a group to a member by name only, with a nullable allowed flag.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ProtectionGroupsWithTargets {
  public ProtectionGroupsWithTargets() { }

  public Boolean allowed = null;
  public ResourceNoId group = null;
  public ResourceNoId member = null;
}
