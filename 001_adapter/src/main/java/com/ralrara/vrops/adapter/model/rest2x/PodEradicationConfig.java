/*
 * Carries a single manual_eradication setting as a nullable string.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class PodEradicationConfig {
    public String manual_eradication = null;
}
