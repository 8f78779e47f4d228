// Stand-in for the host monitoring platform's SDK: what an adapter reported in one collection.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The discovery result of the cycle, and one result per resource that had something reported.
 */
public class CollectResult {
    private final ResourceConfig adapterInstance;
    private final Collection<ResourceConfig> registeredResources;
    private DiscoveryResult discoveryResult;
    private final Map<ResourceConfig, ResourceCollectResult> resourceCollectResultMap = new LinkedHashMap<>();

    CollectResult(ResourceConfig adapterInstance, Collection<ResourceConfig> registeredResources) {
        this.adapterInstance = adapterInstance;
        this.registeredResources = registeredResources;
    }

    /**
     * The cycle's discovery result, which knows the resources the host has registered; made first
     * when create is true, else null until then.
     */
    public DiscoveryResult getDiscoveryResult(boolean create) {
        if (discoveryResult == null && create) {
            discoveryResult = new DiscoveryResult(adapterInstance);
            discoveryResult.registeredResources.addAll(registeredResources);
        }
        return discoveryResult;
    }

    public Map<ResourceConfig, ResourceCollectResult> getResourceCollectResultMap() {
        return resourceCollectResultMap;
    }

    ResourceCollectResult getResourceCollectResult(ResourceConfig resource) {
        return resourceCollectResultMap.computeIfAbsent(resource, ResourceCollectResult::new);
    }
}
