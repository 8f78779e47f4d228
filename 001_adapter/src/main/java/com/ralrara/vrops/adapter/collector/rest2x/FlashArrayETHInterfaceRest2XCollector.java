/*
 * Reports the Ethernet ports of a FlashArray as resources, with each port's name as its only
 * metric. A port is found in the tree's Ethernet port map by the serial stored in its resource
 * key, both when naming the resource and when collecting from it.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.helper.ETHInterfaceResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.Port;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;

public class FlashArrayETHInterfaceRest2XCollector extends Collector {

    private final Logger logger;

    public FlashArrayETHInterfaceRest2XCollector(Logger logger) {
       this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        return "ETHInterface";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree arrayTree) {
        final String arrayId = arrayTree.getFlashArrayAttributes().getId();
        final Collection<ResourceKey> ethPorts = Lists.newArrayList();
        // Adds one key per entry in the map, each built with the array id; an array with no such
        // ports gives an empty list.
        arrayTree.getEthPorts().values().forEach((port) -> {
            ethPorts.add(port.toResourceKey(arrayId));
        });
        return ethPorts;
    }

    @Override
    protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree arrayTree) {
        String serial = ETHInterfaceResourceKeyBuilder.getSerial(resourceKey);
        Port ethPort = arrayTree.getEthPorts().get(serial);
        // The shown name is the port's own name, not the serial from the key; it is null when the
        // serial has left the map.
        return ethPort != null ? ethPort.getName() : null;
    }


    @Override
    public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree arrayTree) {
        String serial = ETHInterfaceResourceKeyBuilder.getSerial(resourceKey);
        return arrayTree.getEthPorts().get(serial);
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree arrayTree) {
        // The start time both stamps the metric and serves as the base for the elapsed
        // milliseconds in the log.
        long start = System.currentTimeMillis();
        // Despite its name, this variable holds the serial, so log lines identify the port by
        // serial.
        final String name = ETHInterfaceResourceKeyBuilder.getSerial(resourceKey);
        logger.debug(String.format("FlashArrayEthPortsCollector[%s] start metrics collection", name));
        final Collection<MetricData> metrics = new ArrayList<>();
        Port ethPort = (Port) getActivePureObject(resourceKey, arrayTree);

        if (ethPort != null) {
            // Exactly one metric, Details|Name, is added for a port that is still in the tree; a
            // missing port gives an empty list.
            metrics.add(new MetricData(new MetricKey(true, "Details|Name"), start, ethPort.getName()));

            logger.debug(String.format(
                    "FlashArrayEthPortsCollector[%s] collected %d metrics, took %d ms",
                    name, metrics.size(), (System.currentTimeMillis() - start))
            );
        } else {
            logger.debug(String.format("FlashArrayCollector[%s] resource no longer exist in context", name));
        }
        return metrics;
    }

}
