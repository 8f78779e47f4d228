/*
 * Wraps one nullable string, manual_eradication, shared by protection groups and their snapshots.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class ProtectionGroupEradicationConfig {

  public String manual_eradication = null;

}
