// Stand-in for the host monitoring platform's SDK: what an adapter reports from a discovery.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.describe.MultiLanguageDescriptionsDescribe;
import com.integrien.alive.common.adapter3.describe.ResourceKindDescribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The resources (one per key), renamed resources, relationships and resource kinds an adapter
 * reports for its adapter instance.
 */
public class DiscoveryResult {

    /** A change of a resource's state that the adapter asks the host for. */
    public enum StateChangeEnum {
        NOTEXIST,
        START
    }

    private final String adapterKind;
    private final Map<ResourceKey, ResourceConfig> resources = new LinkedHashMap<>();
    /** What the host had registered for the adapter instance before this result; none in a plain discovery. */
    final List<ResourceConfig> registeredResources = new ArrayList<>();
    private final List<ResourceConfig> renamedResources = new ArrayList<>();
    private final List<Relationships> relationships = new ArrayList<>();
    private final List<ResourceKindDescribe> resourceKinds = new ArrayList<>();

    public DiscoveryResult(ResourceConfig adapterInstance) {
        this.adapterKind = adapterInstance.getAdapterKind();
    }

    public String getAdapterKind() {
        return adapterKind;
    }

    /** Adds a resource; false when one with an equal key was already added. */
    public boolean addResource(ResourceConfig resource) {
        return resources.putIfAbsent(resource.getResourceKey(), resource) == null;
    }

    public void addRenamedResource(ResourceConfig resource) {
        renamedResources.add(resource);
    }

    public void addRelationships(Relationships relationships) {
        this.relationships.add(relationships);
    }

    public void addResourceKind(ResourceKindDescribe resourceKind, MultiLanguageDescriptionsDescribe descriptions) {
        resourceKinds.add(resourceKind);
    }

    /**
     * The registered and added resources of an adapter kind, by resource kind. A resource kind with
     * no resources gives an empty set.
     */
    public Map<String, Set<ResourceConfig>> getResources(String adapterKind) {
        Map<String, Set<ResourceConfig>> byKind = new HashMap<>() {
            @Override
            public Set<ResourceConfig> get(Object resourceKind) {
                return getOrDefault(resourceKind, new LinkedHashSet<>());
            }
        };
        List<ResourceConfig> all = new ArrayList<>(registeredResources);
        all.addAll(resources.values());
        for (ResourceConfig resource : all) {
            if (resource.getAdapterKind().equals(adapterKind)) {
                byKind.computeIfAbsent(resource.getResourceKind(), kind -> new LinkedHashSet<>()).add(resource);
            }
        }
        return byKind;
    }

    public Collection<ResourceConfig> getResources() {
        return resources.values();
    }

    public List<ResourceConfig> getRenamedResources() {
        return renamedResources;
    }

    public List<Relationships> getRelationships() {
        return relationships;
    }
}
