// Stand-in for the array's REST 1.x client library: the calls about hosts.
package com.ralrara.rest.host;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PureHostOperations {

    private final AbstractPureRestClient client;

    public PureHostOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public List<PureHost> list() {
        return client.get("host",
                new TypeReference<List<PureHost>>() { });
    }

    /** Volumes connected to the host itself. */
    public List<PureHostConnection> getConnections(String hostName) {
        return client.get("host/" + AbstractPureRestClient.encode(hostName) + "/volume",
                new TypeReference<List<PureHostConnection>>() { });
    }
}
