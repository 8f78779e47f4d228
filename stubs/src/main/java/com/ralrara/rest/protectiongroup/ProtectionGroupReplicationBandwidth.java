// Stand-in for the array's REST 1.x client library: one sample of a protection group's replication bandwidth, as
// the array's JSON gives it.
package com.ralrara.rest.protectiongroup;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProtectionGroupReplicationBandwidth {

    @JsonProperty("bytes_per_sec")
    private Long bytesPerSecond;

    public Long getBytesPerSecond() {
        return bytesPerSecond;
    }
}
