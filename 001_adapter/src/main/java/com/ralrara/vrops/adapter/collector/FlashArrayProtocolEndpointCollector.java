/*
 * Reports the protocol endpoints of an array using only data already in the FlashArrayTree.
 * Discovery creates one ResourceKey per endpoint, carrying the array id. Metric collection
 * resolves a key by name through getActivePureObject and copies four descriptive fields of the
 * endpoint as metrics. A key whose endpoint has left the tree gives a null name and an empty
 * metric list, with a debug log.
 */
package com.ralrara.vrops.adapter.collector;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.ProtocolEndpointResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.ProtocolEndpoint;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;

public class FlashArrayProtocolEndpointCollector extends Collector {
    private final Logger logger;

    public FlashArrayProtocolEndpointCollector(Logger logger) {
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        return "ProtocolEndpoint";
    }

    /**
     * An empty endpoints map yields an empty list.
     */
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
        long startTime = System.currentTimeMillis();
        String protocolEndpointName = ProtocolEndpointResourceKeyBuilder.getName(resource);
        // The cast relies on the lookup reading the protocol endpoints map, whose values discovery
        // iterates as ProtocolEndpoint.
        ProtocolEndpoint protocolEndpoint = (ProtocolEndpoint) getActivePureObject(resource, tree);

        logger.debug(String.format("FlashArrayProtocolEndpointCollector[%s] start metrics collection", protocolEndpointName));

        Collection<MetricData> metrics = new ArrayList<>();
        // Name, Created, Serial and Source come from the tree object rather than a fresh query, so
        // they reflect the tree at collection time; all four share startTime.
        if (protocolEndpoint != null) {
            // Each value is read inside the supplier given to CollectorHelper.addIfNotNull; the
            // endpoint can be captured because it is effectively final.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey(true, "Details|Name"), startTime, protocolEndpoint.getName()
            ));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey(true, "Details|Created"), startTime, protocolEndpoint.getCreated()
            ));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey(true, "Details|Serial"), startTime, protocolEndpoint.getSerial()
            ));

            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(
                    new MetricKey(true, "Details|Source"), startTime, protocolEndpoint.getSource()
            ));
            // The count and the duration cover only the four detail metrics.
            logger.debug(String.format("FlashArrayProtocolEndpointCollector[%s] collected %d metrics, took %d ms",
                    protocolEndpointName, metrics.size(), System.currentTimeMillis() - startTime));
        } else {
            logger.debug(String.format("FlashArrayProtocolEndpointCollector[%s] resource no longer exist in context", protocolEndpointName));
        }

        return metrics;
    }

    /**
     * Returns the key's own name while the tree holds an endpoint under it; otherwise it returns
     * null.
     */
    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        String protocolEndpointName = ProtocolEndpointResourceKeyBuilder.getName(resource);
        return tree.getProtocolEndpoints().containsKey(protocolEndpointName) ? protocolEndpointName : null;
    }

    /**
     * Returns null for an endpoint that is no longer present, which sends getMetricsImpl into its
     * stale branch.
     */
    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String protocolEndpointName = ProtocolEndpointResourceKeyBuilder.getName(resource);
        return tree.getProtocolEndpoints().get(protocolEndpointName);
    }
}
