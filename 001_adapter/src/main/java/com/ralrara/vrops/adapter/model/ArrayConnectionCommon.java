/*
 * Mutable bean holding one array connection's fields: id, version, connection state, status,
 * addresses, types, array name and throttling. It is filled through either constructor or the
 * setters, with no validation. It turns itself into a target-array resource key built from the
 * array name and the array id the caller passes in.
 */
package com.ralrara.vrops.adapter.model;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.TargetArrayResourceKeyBuilder;

import java.util.List;

public class ArrayConnectionCommon extends PureObject {

    private String id;

    private String version;

    /**
     * Boolean wrappers here and in throttled stay null when unset. isConnected and isThrottled can
     * then return null, and unboxing that into a boolean throws NullPointerException.
     */
    private Boolean connected;

    private String status;

    private String management_address;

    /**
     * Lists are stored by reference, not copied, in the constructor and setters, so later changes
     * made by the caller show through.
     */
    private List<String> replication_address;

    private List<String> type;

    private String array_name;

    private Boolean throttled;

    public ArrayConnectionCommon() {
    }

    public ArrayConnectionCommon(
            String id,
            String version,
            Boolean connected,
            String status,
            String management_address,
            List<String> replication_address,
            List<String> type,
            String array_name,
            Boolean throttled)
    {
        this.id = id;
        this.version = version;
        this.connected = connected;
        this.status = status;
        this.management_address = management_address;
        this.replication_address = replication_address;
        this.type = type;
        this.array_name = array_name;
        this.throttled = throttled;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean isConnected() {
        return this.connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManagementAddress() {
        return this.management_address;
    }

    public void setManagementAddress(String management_address) {
        this.management_address = management_address;
    }

    public List<String> getReplicationAddress() {
        return this.replication_address;
    }

    public void setReplicationAddress(List<String> replication_address) {
        this.replication_address = replication_address;
    }

    public List<String> getType() {
        return this.type;
    }

    public void setType(List<String> type) {
        this.type = type;
    }

    public String getArrayName() {
        return this.array_name;
    }

    public void setArrayName(String array_name) {
        this.array_name = array_name;
    }

    public Boolean isThrottled() {
        return this.throttled;
    }

    public void setThrottled(Boolean throttled) {
        this.throttled = throttled;
    }

    /**
     * array_name serves both as the resource name and as the withName value, while arrayId comes
     * from the caller. The id, version and other fields take no part in the key, so two
     * connections with the same name and arrayId hand the builder identical inputs.
     */
    @Override
    public ResourceKey toResourceKey(String arrayId) {
        return new TargetArrayResourceKeyBuilder(array_name)
                .withArrayId(arrayId)
                .withName(array_name)
                .build();
    }
}
