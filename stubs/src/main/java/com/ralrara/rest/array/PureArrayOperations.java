// Stand-in for the array's REST 1.x client library: the calls about the array itself and the arrays connected to it.
package com.ralrara.rest.array;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PureArrayOperations {

    private final AbstractPureRestClient client;

    public PureArrayOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public PureArrayAttributes getAttributes() {
        return client.get("array",
                new TypeReference<PureArrayAttributes>() { });
    }

    public List<PureArrayConnectionCommon> getConnections() {
        return client.get("array/connection",
                new TypeReference<List<PureArrayConnectionCommon>>() { });
    }
}
