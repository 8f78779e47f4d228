// Stand-in for the array's REST 1.x client library: the calls about the array's alert messages.
package com.ralrara.rest.message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PureMessageOperations {

    private final AbstractPureRestClient client;

    public PureMessageOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    /** Messages still open. */
    public List<PureMessage> listRecent() {
        return client.get("message?recent=true",
                new TypeReference<List<PureMessage>>() { });
    }
}
