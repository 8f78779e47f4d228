/*
 * Works like RelatedResource, but the member is a VolumeResource carrying id and destroyed.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class RelatedVolume {
  public ResourceNoId group;
  public VolumeResource member;
}
