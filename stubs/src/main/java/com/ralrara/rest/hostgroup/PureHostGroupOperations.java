// Stand-in for the array's REST 1.x client library: the calls about host groups.
package com.ralrara.rest.hostgroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PureHostGroupOperations {

    private final AbstractPureRestClient client;

    public PureHostGroupOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public List<PureHostGroup> list() {
        return client.get("hgroup",
                new TypeReference<List<PureHostGroup>>() { });
    }

    /** Volumes connected to the host group. */
    public List<PureHostGroupConnection> getConnections(String hostGroupName) {
        return client.get("hgroup/" + AbstractPureRestClient.encode(hostGroupName) + "/volume",
                new TypeReference<List<PureHostGroupConnection>>() { });
    }
}
