/*
 * Reports the FC ports of a FlashArray as resources, with the port name as their single metric.
 * Unlike the Ethernet collector, a port is found in the tree's FC port map by the name held in its
 * resource key. Its metric is added through CollectorHelper.addIfNotNull rather than directly.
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
import com.ralrara.vrops.adapter.helper.FCPortsResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Port;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;

public class FlashArrayFCPortsRest2XCollector extends Collector {

    private final Logger logger;

    public FlashArrayFCPortsRest2XCollector(Logger logger) {
       this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        return "FCPorts";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree arrayTree) {
        final String arrayId = arrayTree.getFlashArrayAttributes().getId();
        final Collection<ResourceKey> fcPorts = Lists.newArrayList();
        // Adds one key per FC port in the map, all built with the array id; an empty map gives an
        // empty list.
        arrayTree.getFcPorts().values().forEach((port) -> {
            fcPorts.add(port.toResourceKey(arrayId));
        });
        return fcPorts;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree arrayTree) {
        // The start time serves both as the metric timestamp and as the base for the elapsed
        // milliseconds in the log.
        long start = System.currentTimeMillis();
        final String name = FCPortsResourceKeyBuilder.getName(resourceKey);
        logger.debug(String.format("FlashArrayFCPortsCollector[%s] start metrics collection", name));
        final Collection<MetricData> metrics = new ArrayList<>();
        // The cast relies on getActivePureObject returning the Port entry from getFcPorts.
        Port fcPort = (Port) getActivePureObject(resourceKey, arrayTree);

        if (fcPort != null) {
            // The metric is built inside a supplier handed to CollectorHelper.addIfNotNull instead
            // of being added straight to the list.
            CollectorHelper.addIfNotNull(metrics, () ->
                    new MetricData(new MetricKey(true, "Details|Name"), start, fcPort.getName()));

            logger.debug(String.format(
                    "FlashArrayFCPortsCollector[%s] collected %d metrics, took %d ms",
                    name, metrics.size(), (System.currentTimeMillis() - start))
            );
        } else {
            // A key whose port is no longer in the map only logs this and returns the empty list.
            logger.debug(String.format("FlashArrayCollector[%s] resource no longer exist in tree", name));
        }
        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree arrayTree) {
        String name = FCPortsResourceKeyBuilder.getName(resourceKey);
        Port fcPort = arrayTree.getFcPorts().get(name);
        // The returned name comes from the Port object; null means the key's name no longer
        // matches a port.
        return fcPort != null ? fcPort.getName() : null;
    }


    @Override
    @Nullable
    public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree arrayTree) {
        String name = FCPortsResourceKeyBuilder.getName(resourceKey);
        // Null for an unknown name; getMetricsImpl uses that null to skip collection.
        return arrayTree.getFcPorts().get(name);
    }

}
