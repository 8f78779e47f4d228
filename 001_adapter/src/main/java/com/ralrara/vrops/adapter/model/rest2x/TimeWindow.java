/*
 * Keeps start and end as private Longs with no accessors.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class TimeWindow {
  private Long end = null;
  private Long start = null;

}
