/*
 * Tracks one protection group snapshot transfer: timestamps, bytes transferred and written, a
 * Double progress value and the source Resource, all starting null.
 */
package com.ralrara.vrops.adapter.model.rest2x.response;

import com.ralrara.vrops.adapter.model.rest2x.Resource;

public class ProtectionGroupSnapshotTransfer {
  public Long completed = null;
  public Long data_transferred = null;
  public Boolean destroyed = null;
  public String name = null;
  public Long physical_bytes_written = null;
  public Double progress = null;
  public Long started = null;
  public Long created = null;
  public Resource source = null;
}
