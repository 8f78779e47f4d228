/*
 * Describes one array's state within a pod: status, mediator status, pre-election flag, progress
 * and the time it was frozen.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class PodArrayStatus {
    public Long frozen_at = null;
    public String id = null;
    public String mediator_status = null;
    public String name = null;
    public Boolean pre_elected = null;
    public Float progress = null;
    public String status = null;
}
