// Stand-in for the host monitoring platform's SDK: resource statuses and states.
package com.integrien.alive.common.util;

public class CommonConstants {

    /** How data collection stands for a resource. */
    public enum ResourceStatusEnum {
        RESOURCE_STATUS_DATA_RECEIVING,
        RESOURCE_STATUS_DOWN,
        RESOURCE_STATUS_ERROR
    }

    /** Whether a resource still exists. */
    public enum ResourceStateEnum {
        RESOURCE_STATE_NORMAL,
        RESOURCE_STATE_NOTEXISTING
    }
}
