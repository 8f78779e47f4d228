// Stand-in for the array's REST 1.x client library: the calls about offload targets.
package com.ralrara.rest.offload;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PureOffloadOperations {

    private final AbstractPureRestClient client;

    public PureOffloadOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public List<OffloadTarget> listOffloadTargets() {
        return client.get("offload",
                new TypeReference<List<OffloadTarget>>() { });
    }
}
