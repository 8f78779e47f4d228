/*
 * Pairs an operator string with an Integer value for VolumeGroups.priority_adjustment; both start
 * null.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class PriorityAdjustment {


	public PriorityAdjustment() {

	}

	public String priority_adjustment_operator = null;
	public Integer priority_adjustment_value = null;

}
