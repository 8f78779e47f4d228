/*
 * Turns each replication target held in the inventory tree into a TargetArray resource. Discovery
 * maps every entry of the tree's target-array map to a key built with the array's id.
 * getMetricsImpl, getNameImpl and getActivePureObject all turn a key back into a map entry through
 * the name stored in the key. Metrics collection yields at most one metric, the target's name, and
 * nothing when that name is no longer in the map.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.helper.TargetArrayResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.ArrayConnectionCommon;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

public class FlashArrayTargetArrayRest2XCollector extends Collector {
    private final Logger logger;

    public FlashArrayTargetArrayRest2XCollector(final Logger logger) {
        // Fails at construction when logger is null.
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public String getResourceKind() {
        return "TargetArray";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(final FlashArrayTree tree) {
        // Every key is built with the owning array's id, so targets of different arrays get
        // different keys. This line needs the tree and its attributes to be non-null.
        String arrayId = tree.getFlashArrayAttributes().getId();
        // One key per map value, in the map's iteration order.
        return tree.getTargetArrays().values().stream().map((flashArrayTargetArray -> flashArrayTargetArray.toResourceKey(arrayId))).collect(Collectors.toList());
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resource, final FlashArrayTree tree) {
        // Timestamp for the name metric and start of the logged duration.
        long startTime = System.currentTimeMillis();
        String targetArrayName = TargetArrayResourceKeyBuilder.getName(resource);
        // Cast to ArrayConnectionCommon, so the map values must be of that type. The cast of a
        // null result passes and is handled below.
        ArrayConnectionCommon arrayConnectionCommon = (ArrayConnectionCommon) getActivePureObject(resource, tree);
        logger.debug(String.format("FlashArrayTargetArrayCollector[%s] start metrics collection", targetArrayName));
        final Collection<MetricData> metrics = new ArrayList<>();

        // A target removed from the tree since discovery yields an empty list and no completion
        // log.
        if (arrayConnectionCommon != null) {
            metrics.add(new MetricData(new MetricKey(true, "Details|Name"), startTime, arrayConnectionCommon.getArrayName()));
            logger.debug(String.format("FlashArrayTargetArrayCollector[%s] collected %d metrics, took %d ms", targetArrayName, metrics.size(), System.currentTimeMillis() - startTime));
        }
        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resource, FlashArrayTree tree) {
        final String targetArrayName = TargetArrayResourceKeyBuilder.getName(resource);
        // Null signals that the key's target is gone from the current tree.
        return tree.getTargetArrays().containsKey(targetArrayName) ? targetArrayName : null;
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree) {
        String targetArrayName = TargetArrayResourceKeyBuilder.getName(resource);
        // Map lookup by the name from the key. Returns null when absent, which is why the method
        // is @Nullable.
        return tree.getTargetArrays().get(targetArrayName);
    }
}
