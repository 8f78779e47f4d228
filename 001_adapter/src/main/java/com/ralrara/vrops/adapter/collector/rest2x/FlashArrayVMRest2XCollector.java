/*
 * Exposes the VMs held in the inventory tree as PureVVolVM resources, with up to three detail
 * metrics each. Discovery builds one key per entry of the tree's VM map, scoped by the array's id.
 * getMetricsImpl, getNameImpl and getActivePureObject recover the VM by looking up the name
 * carried in the key in that same map. If the VM is missing, metrics come back empty and a debug
 * line records it.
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
import com.ralrara.vrops.adapter.helper.PureVVolVMResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.VM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * VM collector class collects the VM details metrics for the VMs of a FlashArray
 */
public class FlashArrayVMRest2XCollector extends Collector {

    private final Logger logger;

    public FlashArrayVMRest2XCollector(final Logger logger) {
        // Fails at construction when logger is null.
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        // Resource kind that the keys built in discoverImpl belong to.
        return "PureVVolVM";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(final FlashArrayTree tree) {
        // Starts empty, so a null tree or a null VM map gives an empty discovery result instead of
        // an exception.
        final Collection<ResourceKey> result = Lists.newArrayList();
        if (tree != null) {
            // Every key carries this array id, which ties each VM resource to the array it was
            // found on.
            final String arrayId = tree.getFlashArrayAttributes().getId();

            if (Objects.nonNull(tree.getPureVMs())) {
                for (final VM vm : tree.getPureVMs().values()) {
                    // One key per VM, in the map's value order.
                    result.add(vm.toResourceKey(arrayId));
                }
            }
        }
        return result;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(final ResourceKey resource, final FlashArrayTree inventory) {
        // Single timestamp shared by all three detail metrics and used for the logged duration.
        final long startTime = System.currentTimeMillis();
        final String flashArrayVMName = PureVVolVMResourceKeyBuilder.getName(resource);
        logger.debug(String.format("FlashArrayVMCollector[%s] start metrics collection", flashArrayVMName));

        final Collection<MetricData> metrics = new ArrayList<>();
        // Cast to VM, so the map values must be of that type. A null result skips straight to the
        // "no longer exist" log.
        final VM flashArrayVM = (VM) getActivePureObject(resource, inventory);

        if (flashArrayVM != null) {

            // Assignment of VM Properties (fields) to the Metric Key
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|Name"), startTime, flashArrayVM.getVmName()));
            // The UUID's toString runs inside the supplier, so it is evaluated inside addIfNotNull
            // rather than here.
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|uuid"), startTime, flashArrayVM.getUuid().toString()));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true, "Details|HostName"), startTime, flashArrayVM.getHostName()));

            // The count may be below three if addIfNotNull leaves any metric out.
            logger.debug(String.format("VM[%s] collected %d metrics, took %d ms", flashArrayVMName, metrics.size(), System.currentTimeMillis() - startTime));
        } else {
            // Covers a key from an earlier discovery whose VM has since left the tree.
            logger.debug(String.format("FlashArrayVMCollector[%s] resource no longer exist in context", flashArrayVMName));
        }
        return metrics;
    }

    @Override
    protected String getNameImpl(final ResourceKey resource, final FlashArrayTree inventory) {
        final String vmName = PureVVolVMResourceKeyBuilder.getName(resource);
        // Returns null when the key's VM is no longer in the map.
        return inventory.getPureVMs().containsKey(vmName) ? vmName : null;
    }

    @Override
    public PureObject getActivePureObject(final ResourceKey resource, final FlashArrayTree inventory) {
        final String vmName = PureVVolVMResourceKeyBuilder.getName(resource);
        // Plain map lookup by the key's name; it returns null when the VM is absent.
        return inventory.getPureVMs().get(vmName);
    }
}
