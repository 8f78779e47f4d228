/*
 * Pairs a group with a member, both name-only ResourceNoId objects.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class RelatedResource {
  public ResourceNoId group;
  public ResourceNoId member;
}
