/*
 * Pairs default and window limits with a TimeWindow; all are nullable.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Throttle {
  public Long default_limit = null;
  public TimeWindow window = null;
  public Long window_limit = null;
}
