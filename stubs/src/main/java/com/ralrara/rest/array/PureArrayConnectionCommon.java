// Stand-in for the array's REST 1.x client library: another array connected to this one for replication, as the
// array's JSON gives it.
package com.ralrara.rest.array;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PureArrayConnectionCommon {

    @JsonProperty("array_name")
    private String arrayName;
    @JsonProperty("id")
    private String id;
    @JsonProperty("management_address")
    private String managementAddress;
    @JsonProperty("status")
    private String connectionStatus;
    @JsonProperty("throttled")
    private Boolean throttled;
    @JsonProperty("type")
    private List<String> types = new ArrayList<>();
    @JsonProperty("connected")
    private Boolean connected;
    @JsonProperty("replication_address")
    private List<String> replicationAddress = new ArrayList<>();
    @JsonProperty("version")
    private String version;

    public String getArrayName() {
        return arrayName;
    }

    public String getId() {
        return id;
    }

    public String getManagementAddress() {
        return managementAddress;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public Boolean isThrottled() {
        return throttled;
    }

    public List<String> getTypes() {
        return types;
    }

    public Boolean isConnected() {
        return connected;
    }

    public List<String> getReplicationAddress() {
        return replicationAddress;
    }

    public String getVersion() {
        return version;
    }
}
