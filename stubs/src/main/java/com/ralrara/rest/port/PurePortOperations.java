// Stand-in for the array's REST 1.x client library: the calls about the array's ports.
package com.ralrara.rest.port;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PurePortOperations {

    private final AbstractPureRestClient client;

    public PurePortOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public List<PureArrayPort> list() {
        return client.get("port",
                new TypeReference<List<PureArrayPort>>() { });
    }
}
