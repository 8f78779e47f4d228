// Stand-in for the array's REST 1.x client library: the calls about volume groups.
package com.ralrara.rest.volumegroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;

import java.util.List;

public class PureVolumeGroupOperations {

    private final AbstractPureRestClient client;

    public PureVolumeGroupOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    public List<PureVolumeGroup> list() {
        return client.get("vgroup",
                new TypeReference<List<PureVolumeGroup>>() { });
    }
}
