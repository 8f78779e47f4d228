/*
 * Holds from-remote, to-remote and total rates as nullable Longs and renders all three in
 * toString.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ReplicationPerformanceWithTotal {
  public Long from_remote_bytes_per_sec = null;
  public Long to_remote_bytes_per_sec = null;
  public Long total_bytes_per_sec = null;

  /**
   * Null fields print as null; for example 5, 7 and 12 give
   * ReplicationPerformanceWithTotal{from_remote_bytes_per_sec=5, to_remote_bytes_per_sec=7,
   * total_bytes_per_sec=12}.
   */
  @Override
  public String toString() {
    return "ReplicationPerformanceWithTotal{"
        + "from_remote_bytes_per_sec=" + from_remote_bytes_per_sec
        + ", to_remote_bytes_per_sec=" + to_remote_bytes_per_sec
        + ", total_bytes_per_sec=" + total_bytes_per_sec
        + '}';
  }

}
