package com.vmware.ops.api.model.stat;

import java.util.UUID;

/**
 * Stand-in for the host platform's API client: which resources' latest values of which stats to answer.
 */
public class LatestStatQuery {

    private String[] statKey;
    private UUID[] resourceId;

    public String[] getStatKey() {
        return statKey;
    }

    public void setStatKey(String[] statKey) {
        this.statKey = statKey;
    }

    public UUID[] getResourceId() {
        return resourceId;
    }

    public void setResourceId(UUID[] resourceId) {
        this.resourceId = resourceId;
    }
}
