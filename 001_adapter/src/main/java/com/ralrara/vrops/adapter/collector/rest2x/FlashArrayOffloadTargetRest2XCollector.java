/*
 * Discovers offload-target resources from the array tree and collects their metrics. discoverImpl
 * builds one resource key per OffloadTarget in the tree, tagged with the array id. getMetricsImpl
 * decodes the target name from a key and looks the target up in the tree with getActivePureObject.
 * It then emits detail metrics from that tree object and calls the REST client for the target's
 * offloads, using only the first entry for snapshot capacity and the repository. getNameImpl
 * returns the name only while the target is still in the tree.
 */
package com.ralrara.vrops.adapter.collector.rest2x;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.integrien.alive.common.adapter3.Logger;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.ralrara.vrops.adapter.collector.Collector;
import com.ralrara.vrops.adapter.external.Rest2xClient;
import com.ralrara.vrops.adapter.helper.CollectorHelper;
import com.ralrara.vrops.adapter.helper.OffloadTargetResourceKeyBuilder;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.OffloadTarget;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.rest2x.Offload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class FlashArrayOffloadTargetRest2XCollector extends Collector {
    private final Logger logger;
    private final Rest2xClient rest2xClient;

    /**
     * The logger must be non-null (checkNotNull throws at construction); the REST client is stored
     * as given.
     */
    public FlashArrayOffloadTargetRest2XCollector(Logger logger, final Rest2xClient rest2xClient) {
        this.logger = Preconditions.checkNotNull(logger);
        this.rest2xClient = rest2xClient;
    }

    @Override
    public String getResourceKind() {
        return "OffloadTarget";
    }

    @Override
    protected Collection<ResourceKey> discoverImpl(FlashArrayTree context) {
        // Every key is built from the target plus this array id; an empty target map yields an
        // empty collection.
        String arrayId = context.getFlashArrayAttributes().getId();
        Collection<ResourceKey> offloadTargets = Lists.newArrayList();
        for (OffloadTarget offloadTarget : context.getOffloadTargets().values()) {
            offloadTargets.add(offloadTarget.toResourceKey(arrayId));
        }

        return offloadTargets;
    }

    @Override
    protected Collection<MetricData> getMetricsImpl(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
        // One timestamp stamps every metric of this pass and is the base for the elapsed time in
        // the final debug line.
        long startTime = System.currentTimeMillis();

        // The decoded name serves both as the tree lookup key and as the argument to the REST
        // offload query.
        String offloadTargetName = OffloadTargetResourceKeyBuilder.getName(resourceKey);
        OffloadTarget offloadTarget = (OffloadTarget) getActivePureObject(resourceKey, flashArrayTree);

        logger.debug(String.format("FlashArrayOffloadTargetCollector[%s] start metrics collection", offloadTargetName));

        Collection<MetricData> metrics = new ArrayList<>();
        // A null target means it has left the tree since discovery, so only a debug line is logged
        // and an empty collection is returned.
        if (offloadTarget != null) {
            //Offload List
            List<Offload> offloadList = rest2xClient.listOffloads(offloadTargetName);
            // Only the first offload is read; a null or empty list leaves this null, so capacity
            // and repository are skipped while the three Details values from the tree are still
            // emitted.
            Offload offload = null;
            if (offloadList != null && !offloadList.isEmpty()) {
                offload = offloadList.get(0);
            }

            //Details
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true,
                    "Details|Name"), startTime, offloadTarget.getName()));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true,
                    "Details|Protocol"), startTime, offloadTarget.getProtocol()));
            CollectorHelper.addIfNotNull(metrics, () -> new MetricData(new MetricKey(true,
                    "Details|Status"), startTime, offloadTarget.getStatus()));

            if (offload != null) {
                //Capacity
                if (offload.space != null && offload.space.snapshots != null) {
                    metrics.add(new MetricData(new MetricKey("Capacity|Snapshot_Space"),
                            startTime, CollectorHelper.toGB(offload.space.snapshots)));
                }

                //Details
                String repository = getOffloadTargetRepository(offloadTarget.getProtocol(), offload);
                // The "Unknown" fallback keeps Details|Repository reported whenever an offload
                // exists, even for an unlisted protocol or a missing protocol section.
                if (repository == null) {
                    logger.warn("Unable to identify the offload target repository, setting location as \"Unknown\".");
                    repository = "Unknown";
                }
                metrics.add(new MetricData(new MetricKey(true, "Details|Repository"), startTime, repository));
            }

            logger.debug(String.format("FlashArrayOffloadTargetCollector[%s] collected %d metrics, took %d ms",
                    offloadTargetName, metrics.size(), System.currentTimeMillis() - startTime));
        } else {
            logger.debug(String.format("FlashArrayOffloadTargetCollector[%s] resource no " +
                    "longer exists in context", offloadTargetName));
        }

        return metrics;
    }

    @Override
    protected String getNameImpl(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
        String offloadTargetName = OffloadTargetResourceKeyBuilder.getName(resourceKey);
        // Returns null when the target is gone from the tree, the same test getActivePureObject
        // makes.
        return flashArrayTree.getOffloadTargets().containsKey(offloadTargetName) ? offloadTargetName : null;
    }

    @Nullable
    @Override
    public PureObject getActivePureObject(ResourceKey resourceKey, FlashArrayTree flashArrayTree) {
        String offloadTargetName = OffloadTargetResourceKeyBuilder.getName(resourceKey);
        return flashArrayTree.getOffloadTargets().get(offloadTargetName);
    }

    /**
     * @return Offload target repository according to the offload protocol used, or null if unknown.
     */
    private String getOffloadTargetRepository(String protocol, Offload offload) {
        // Matching is exact and case-sensitive: "nfs" reads mount_point, "s3" reads bucket and
        // "azure" reads container_name, each null if its section is absent. Any other string, such
        // as "NFS", falls through to null.
        switch (protocol) {
            case "nfs":
                return offload.nfs == null ? null : offload.nfs.mount_point;
            case "s3":
                return offload.s3 == null ? null : offload.s3.bucket;
            case "azure":
                return offload.azure == null ? null : offload.azure.container_name;
        }
        return null;
    }
}
