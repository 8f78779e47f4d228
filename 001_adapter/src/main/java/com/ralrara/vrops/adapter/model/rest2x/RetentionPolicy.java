/*
 * Three nullable Integer retention settings, used for source and target retention.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class RetentionPolicy {

  public Integer all_for_sec = null;
  public Integer days = null;
  public Integer per_day = null;
}
