// Stand-in for the array's REST 1.x client library: the calls about protection groups.
package com.ralrara.rest.protectiongroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PureProtectionGroupOperations {

    private final AbstractPureRestClient client;

    public PureProtectionGroupOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public List<PureProtectionGroup> list() {
        return client.get("pgroup",
                new TypeReference<List<PureProtectionGroup>>() { });
    }

    public List<PureProtectionGroupSnapshot> getSnapshots(String protectionGroupName) {
        return client.get("pgroup/" + AbstractPureRestClient.encode(protectionGroupName) + "/snapshot",
                new TypeReference<List<PureProtectionGroupSnapshot>>() { });
    }

    /** The transfer of each of the group's snapshots. */
    public List<PureSnapshotReplicationStatus> getSnapshotReplicationStatus(String protectionGroupName) {
        return client.get("pgroup/" + AbstractPureRestClient.encode(protectionGroupName) + "/transfer",
                new TypeReference<List<PureSnapshotReplicationStatus>>() { });
    }

    /** Samples of the group's replication bandwidth over the given time range (e.g. "1h"), oldest first. */
    public List<ProtectionGroupReplicationBandwidth> getProtectionGroupReplicationBandwidthByTimeRange(
            String protectionGroupName, boolean total, String timeRange) {
        return client.get("pgroup/" + AbstractPureRestClient.encode(protectionGroupName) + "/bandwidth?total=" + total
                + "&range=" + AbstractPureRestClient.encode(timeRange),
                new TypeReference<List<ProtectionGroupReplicationBandwidth>>() { });
    }
}
