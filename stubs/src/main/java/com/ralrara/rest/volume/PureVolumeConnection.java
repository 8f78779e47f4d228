// Stand-in for the array's REST 1.x client library: a volume connected to a host or a host group, with its LUN, as
// the array's JSON gives it.
package com.ralrara.rest.volume;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PureVolumeConnection {

    @JsonProperty("vol")
    private String volumeName;
    @JsonProperty("host")
    private String host;
    @JsonProperty("hgroup")
    private String hostGroupName;
    @JsonProperty("lun")
    private Long lun;

    public String getVolumeName() {
        return volumeName;
    }

    public String getHost() {
        return host;
    }

    public String getHostGroupName() {
        return hostGroupName;
    }

    public Long getLUN() {
        return lun;
    }
}
