// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.model.stat;

import java.util.UUID;

/**
 * Which resources' latest values of which stats to answer.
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
