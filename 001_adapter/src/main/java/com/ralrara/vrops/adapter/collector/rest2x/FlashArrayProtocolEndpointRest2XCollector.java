/*
 * Reports protocol endpoints found in a FlashArrayTree as monitoring resources. Discovery makes
 * one resource key per endpoint, built with the array id. Metric collection resolves the key's
 * name back to an endpoint through getActivePureObject. It emits its name, creation time, serial
 * and source as detail metrics, each stamped with the collection start time. When the name is no
 * longer in the tree's endpoint map, the name lookup returns null and collection yields an empty
 * list.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.ProtocolEndpointResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.ProtocolEndpoint;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;

public class FlashArrayProtocolEndpointRest2XCollector extends Collector {
    private final Logger logger;

    public FlashArrayProtocolEndpointRest2XCollector(Logger logger) {
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        return "ProtocolEndpoint";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree tree) {
        String arrayId = tree.getFlashArrayAttributes().getId();

        Collection<ResourceKey> protocolEndpoints = Lists.newArrayList();
        for (ProtocolEndpoint protocolEndpoint : tree.getProtocolEndpoints().values()) {
            protocolEndpoints.add(protocolEndpoint.toResourceKey(arrayId));
        }
        return protocolEndpoints;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree) {
        // Serves as the timestamp of every metric and as the start point for the logged duration.
        long startTime = System.currentTimeMillis();
        String protocolEndpointName = ProtocolEndpointResourceKeyBuilder.getName(resource);
        // The cast holds because getActivePureObject returns the value stored in the tree's
        // endpoint map, or null.
        ProtocolEndpoint protocolEndpoint = (ProtocolEndpoint) getActivePureObject(resource, tree);

        // Logged before the null check, so a start entry appears even for endpoints that have
        // vanished.
        logger.debug(String.format("FlashArrayProtocolEndpointCollector[%s] start metrics collection", protocolEndpointName));
        Collection<MetricData> metrics = new ArrayList<>();
        if (protocolEndpoint != null) {
            // Each detail goes through its own supplier, so every field is handed to
            // CollectorHelper.addIfNotNull separately.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|Name"), startTime, protocolEndpoint.getName()));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|Created"), startTime, protocolEndpoint.getCreated()));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|Serial"), startTime, protocolEndpoint.getSerial()));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|Source"), startTime, protocolEndpoint.getSource()));
            // The count reflects only the details that addIfNotNull actually added.
            logger.debug(String.format("FlashArrayProtocolEndpointCollector[%s] collected %d metrics, took %d ms", protocolEndpointName, metrics.size(), System.currentTimeMillis() - startTime));
        } else {
            logger.debug(String.format("FlashArrayProtocolEndpointCollector[%s] resource no longer exist in context", protocolEndpointName));
        }
        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        String protocolEndpointName = ProtocolEndpointResourceKeyBuilder.getName(resource);
        // Confirms presence in the map instead of reading a field, so the returned name is the one
        // derived from the key.
        return tree.getProtocolEndpoints().containsKey(protocolEndpointName) ? protocolEndpointName : null;
    }

    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String protocolEndpointName = ProtocolEndpointResourceKeyBuilder.getName(resource);
        // Null when the endpoint is absent, which getMetricsImpl treats as a resource that no
        // longer exists.
        return tree.getProtocolEndpoints().get(protocolEndpointName);
    }
}
