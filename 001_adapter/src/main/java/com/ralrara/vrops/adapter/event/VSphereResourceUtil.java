/*
 * Queries the suite API through one shared instance: resources by adapter and resource kind with
 * paging, descendant relationships, parents, and latest stat values; it also converts a returned
 * ResourceDto into an adapter ResourceKey. init must be called with the adapter before any query,
 * since each query builds a new client whose token authentication reads the adapter's configured
 * credentials. lookupResources and the stats lookup catch every exception, print its stack trace
 * and return what was collected so far, while getRelationships and getParents let exceptions
 * propagate.
 */
package com.ralrara.vrops.adapter.event;

import com.integrien.alive.common.adapter3.AdapterBase;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.config.ResourceIdentifierConfig;
import com.vmware.ops.api.client.Client;
import com.vmware.ops.api.client.controllers.ResourcesClient;
import com.vmware.ops.api.model.auth.UsernamePassword;
import com.vmware.ops.api.model.common.PageInfo;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceQuery;
import com.vmware.ops.api.model.resource.ResourceRelations;
import com.vmware.ops.api.model.resource.ResourceRelationshipsQuery;
import com.vmware.ops.api.model.stat.LatestStatQuery;
import com.vmware.ops.api.model.stat.Stat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class VSphereResourceUtil {

     static final String serverUrl = "https://localhost/suite-api";

     public static final int RESOURCE_PAGE_SIZE = 1024;
     /**
      * Created eagerly when the class loads; all callers share it, and with it the adapter set by
      * init.
      */
     private static VSphereResourceUtil INSTANCE = new VSphereResourceUtil();
     private AdapterBase adapter;

    public static VSphereResourceUtil getInstance() {
        return INSTANCE;
    }

    public void init(AdapterBase adapterBase) {
        adapter = adapterBase;
    }

    private Client getClient() {

        // Reads the adapter's credentials when invoked, so init must have run first.
        Client.ClientConfig.CredentialRetriever credentialRetriever = () -> {
            return new UsernamePassword(adapter.getAdapterConfig().getAdapterCredentials().getUserName(),
                    adapter.getAdapterConfig().getAdapterCredentials().getPassword());
        };

        Client.ClientConfig.Builder builder = Client.ClientConfig.builder().tokenAuth(credentialRetriever)
                .serverUrl(serverUrl);



        // A new client is built on every query; nothing is cached between calls.
        return builder.build().newClient();
    }

    public List<ResourceDto> lookupResources(String adapterKind, String resourceKind) {
        // No id filter and no related children, so every resource of the given kinds is returned.
        return lookupResources(adapterKind, resourceKind, null, false);

    }

    public List<ResourceDto> lookupResources(String adapterKind, String resourceKind, UUID[] resourceIds, boolean includeChildren) {

        List<ResourceDto> result = new ArrayList<>();

        try {
            ResourcesClient resourcesClient = getClient().resourcesClient();

            ResourceQuery resourceQuery = buildLookupResourceRequest(adapterKind, resourceKind);

            if (resourceIds != null) {
                resourceQuery.setResourceId(resourceIds);

            }

            if (includeChildren) {
                // Asks for resources related as children to be included in the reply.
                resourceQuery.setIncludeRelated(RelationshipType.CHILD);
            }

            int pageCounter = 0;

            PageInfo page = new PageInfo();
            page.setPageSize(RESOURCE_PAGE_SIZE);
            boolean lastPageNotFull;

            // Keep fetching pages until one comes back short
            do {
                // Pages are numbered from 0; the counter is incremented after it is used.
                page.setPage(pageCounter++);

                ResourceDto.ResourceDtoList resources = resourcesClient.lookupResources(resourceQuery, page);
                List<ResourceDto> resourceListFromTheLastPage = resources.getResourceList();

                result.addAll(resourceListFromTheLastPage);

                // A short page ends the loop. Example: 2048 matching resources give two full pages
                // and then an empty third page, so three requests are made; 1500 give one full
                // page and then a page of 476.
                lastPageNotFull = resourceListFromTheLastPage.size() < RESOURCE_PAGE_SIZE;

            } while (!lastPageNotFull);
        } catch (Exception e) {

            // On any failure, the pages already added stay in result and are returned.
            e.printStackTrace();
        }

        return result;

    }

    public Collection<ResourceRelations> getRelationships(Set<UUID> resourceUUIDs, int depth) {
        Client client = getClient();

        Collection<ResourceRelations> relationshipsList = new ArrayList<>();
        ResourcesClient resourcesClient = client.resourcesClient();
        PageInfo pageInfo = new PageInfo();

        // An empty set returns an empty list without sending a request, though a client has
        // already been built.
        if (resourceUUIDs.isEmpty())
            return relationshipsList;

        // Only the default PageInfo is sent, so the single reply is all that is returned.
        final ResourceRelations.ResourcesRelations relationships = resourcesClient.getResourcesRelationships
                (buildRelationshipsRequest(RelationshipType.DESCENDANT, depth, resourceUUIDs), pageInfo);

        relationshipsList.addAll(relationships.getResourcesRelations());
        return relationshipsList;
    }

    public ResourceDto.ResourceRelationDto getParents(UUID resourceUUID) {

        Client client = getClient();

        ResourcesClient resourcesClient = client.resourcesClient();
        PageInfo page = new PageInfo();
        page.setPageSize(-1);
        return resourcesClient.getParents(resourceUUID, page);


    }


    private ResourceRelationshipsQuery buildRelationshipsRequest(RelationshipType relationshipType,int depth, Set<UUID> resourceUUIDs) {
        ResourceRelationshipsQuery resourceRelationshipsQuery = new ResourceRelationshipsQuery();
        resourceRelationshipsQuery.setResourceIds(resourceUUIDs);
        resourceRelationshipsQuery.setRelationshipType(relationshipType);
        // depth is passed as the hierarchy depth of the descendant query.
        resourceRelationshipsQuery.setHierarchyDepth(depth);

        return resourceRelationshipsQuery;
    }

    private ResourceQuery buildLookupResourceRequest(String adapterKind, String resourceKind) {
        final ResourceQuery resourceQuery = new ResourceQuery();
        resourceQuery.setAdapterKind(new String[]{adapterKind});
        resourceQuery.setResourceKind(new String[]{resourceKind});
        return resourceQuery;

    }


    public HashMap<UUID,Double> lookupLatestStatsForAllDatastores(UUID[] resourceIds, String[] statKeys) {

        HashMap<UUID,Double> map= new HashMap<>();
        try {
            ResourcesClient resourcesClient = getClient().resourcesClient();

            LatestStatQuery lsq = new LatestStatQuery();
            lsq.setStatKey(statKeys);
            lsq.setResourceId(resourceIds);

            Stat.ResourcesStats resources = resourcesClient.getLatestStats(lsq);
            // Every value of every stat is put under the same resource id, so each later put
            // replaces the earlier one; a resource whose stats hold 1.0, 2.0 and then 5.0 ends
            // with 5.0.
            for(Stat.ResourceStats rs:resources.getValues())
            {
                for(Stat stat:rs.getStats().getStatList())
                {
                    for(double val:stat.getData()){
                        map.put(rs.getId(),val);
                    }


                }

            }




        } catch (Exception e) {

            // Failures are printed, and the map collected so far is returned.
            e.printStackTrace();
        }


        return map;

    }

    public ResourceKey mapResources(ResourceDto resourceDto) {
        // Each identifier keeps its name, its value and whether it uniquely identifies the
        // resource.
        Collection<ResourceIdentifierConfig> identifiers = resourceDto.getResourceKey().getResourceIdentifiers().stream().map
                (resourceIdentifier -> new ResourceIdentifierConfig(resourceIdentifier.getName(),
                resourceIdentifier.getValue(), resourceIdentifier.isUniquelyIdentifying())).collect(Collectors.toList());
        // The key's name, resource kind and adapter kind are copied as they stand.
        return new ResourceKey(resourceDto.getResourceKey().getName(),
                resourceDto.getResourceKey().getResourceKindKey(),
                resourceDto.getResourceKey().getAdapterKindKey(),
                identifiers
        );
    }
}
