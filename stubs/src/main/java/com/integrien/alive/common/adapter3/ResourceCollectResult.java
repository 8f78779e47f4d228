// Stand-in for the host monitoring platform's SDK: what an adapter reported for one resource in a collection.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.events.ExternalEvent;
import com.integrien.alive.common.adapter3.events.ExternalEventData;
import com.integrien.alive.common.util.CommonConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The metrics, events, status and state changes of one resource, in the order they were reported.
 * The events are null until the first one is reported.
 */
public class ResourceCollectResult {
    private final ResourceConfig resource;
    private final List<MetricData> metrics = new ArrayList<>();
    private ExternalEventData events;
    private final List<String> statuses = new ArrayList<>();
    private final List<DiscoveryResult.StateChangeEnum> stateChanges = new ArrayList<>();

    ResourceCollectResult(ResourceConfig resource) {
        this.resource = resource;
    }

    public ResourceConfig getResource() {
        return resource;
    }

    public List<MetricData> getMetrics() {
        return metrics;
    }

    public ExternalEventData getEvents() {
        return events;
    }

    /** Each status set, with its message after a space when it has one. */
    public List<String> getStatuses() {
        return statuses;
    }

    public List<DiscoveryResult.StateChangeEnum> getStateChanges() {
        return stateChanges;
    }

    void addEvent(ExternalEvent event) {
        if (events == null) {
            events = new ExternalEventData();
        }
        events.getEvents().add(event);
    }

    void addStatus(CommonConstants.ResourceStatusEnum status, String message) {
        statuses.add(message == null ? status.toString() : status + " " + message);
    }
}
