// Stand-in for the array's REST 1.x client library: the calls about volumes.
package com.ralrara.rest.volume;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralrara.rest.AbstractPureRestClient;
import com.ralrara.rest.protectiongroup.PureVolumeSnapshot;

import java.util.List;

public class PureVolumeOperations {

    private final AbstractPureRestClient client;

    public PureVolumeOperations(AbstractPureRestClient client) {
        this.client = client;
    }

    /** Volumes other than protocol endpoints. */
    public List<PureVolume> list() {
        return client.get("volume",
                new TypeReference<List<PureVolume>>() { });
    }

    public List<PureVolumeSnapshot> getSnapshots() {
        return client.get("volume/snapshot",
                new TypeReference<List<PureVolumeSnapshot>>() { });
    }

    /** Every connection of a volume to a host or host group. */
    public List<PureVolumeConnection> getVolumeConnection() {
        return client.get("volume/connection",
                new TypeReference<List<PureVolumeConnection>>() { });
    }

    public List<PureVolume> listProtocolEndpointVolumes() {
        return client.get("volume/protocol-endpoint",
                new TypeReference<List<PureVolume>>() { });
    }
}
