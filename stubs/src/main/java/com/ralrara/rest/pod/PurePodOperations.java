// Stand-in for the array's REST 1.x client library: the calls about pods.
package com.ralrara.rest.pod;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PurePodOperations {

    private final AbstractPureRestClient client;

    public PurePodOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public List<PurePod> list() {
        return client.get("pod",
                new TypeReference<List<PurePod>>() { });
    }

    /** Samples of the pod's mirrored IO performance, newest first. */
    public List<PurePodIOMetricsMirrored> getPodIOMetricsMirrored(String podName) {
        return client.get("pod/" + AbstractPureRestClient.encode(podName) + "/mirrored",
                new TypeReference<List<PurePodIOMetricsMirrored>>() { });
    }
}
