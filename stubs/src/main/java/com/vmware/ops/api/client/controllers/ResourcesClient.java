// Stand-in for the host monitoring platform's API client (its REST API's Java client).
package com.vmware.ops.api.client.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.ops.api.model.common.PageInfo;
import com.vmware.ops.api.model.common.types.RelationshipType;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceIdentifier;
import com.vmware.ops.api.model.resource.ResourceKeyDto;
import com.vmware.ops.api.model.resource.ResourceQuery;
import com.vmware.ops.api.model.resource.ResourceRelations;
import com.vmware.ops.api.model.resource.ResourceRelationshipsQuery;
import com.vmware.ops.api.model.stat.LatestStatQuery;
import com.vmware.ops.api.model.stat.Stat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The resource calls, answered from a vSphere inventory file.
 * <p>
 * The file holds {@code {"resources": [...]}}, each resource with {@code id} (UUID), {@code name},
 * {@code adapterKind}, {@code resourceKind}, {@code identifiers} ({@code [{"name", "value", "unique"}]}),
 * {@code parents} (ids) and {@code stats} (stat key to its latest value). Children are the resources that name a
 * resource among their parents.
 */
public class ResourcesClient {

    /**
     * Every call here is answered from this map, which is filled once from the inventory file when
     * the object is built, whereas the real client sends each call to the server's REST API;
     * changes to the file after construction are therefore not seen.
     */
    private final Map<UUID, Entry> resources = new LinkedHashMap<>();

    /** Reads the inventory; no file, an empty inventory. */
    public ResourcesClient(Path inventory) {
        // With no inventory path, the map stays empty, so each lookup returns an empty list and
        // getParents returns an empty parent list, where the real client would ask the server.
        if (inventory == null) {
            return;
        }
        JsonNode root;
        try {
            root = new ObjectMapper().readTree(inventory.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonNode node : root.path("resources")) {
            List<ResourceIdentifier> identifiers = new ArrayList<>();
            for (JsonNode id : node.path("identifiers")) {
                identifiers.add(new ResourceIdentifier(id.path("name").asText(), id.path("value").asText(),
                        id.path("unique").asBoolean()));
            }
            UUID uuid = UUID.fromString(node.path("id").asText());
            Entry entry = new Entry(new ResourceDto(uuid, new ResourceKeyDto(node.path("name").asText(),
                    node.path("resourceKind").asText(), node.path("adapterKind").asText(), identifiers)));
            node.path("parents").forEach(parent -> entry.parents.add(UUID.fromString(parent.asText())));
            node.path("stats").fields().forEachRemaining(stat -> entry.stats.put(stat.getKey(), stat.getValue().asDouble()));
            resources.put(uuid, entry);
        }
    }

    public ResourceDto.ResourceDtoList lookupResources(ResourceQuery query, PageInfo page) {
        Set<ResourceDto> found = new LinkedHashSet<>();
        for (Entry entry : resources.values()) {
            ResourceDto dto = entry.dto;
            if (matches(query.getAdapterKind(), dto.getResourceKey().getAdapterKindKey())
                    && matches(query.getResourceKind(), dto.getResourceKey().getResourceKindKey())
                    && (query.getResourceId() == null || Arrays.asList(query.getResourceId()).contains(dto.getIdentifier()))) {
                found.add(dto);
                if (query.getIncludeRelated() != null) {
                    found.addAll(related(dto.getIdentifier(), query.getIncludeRelated(), 1));
                }
            }
        }
        // Paging is applied here by PageInfo.pageOf to the whole matched list, whereas the real
        // server returns the requested page itself.
        return new ResourceDto.ResourceDtoList(page.pageOf(new ArrayList<>(found)));
    }

    public ResourceRelations.ResourcesRelations getResourcesRelationships(ResourceRelationshipsQuery query,
            PageInfo page) {
        List<ResourceRelations> relations = new ArrayList<>();
        for (UUID id : query.getResourceIds()) {
            if (resources.containsKey(id)) {
                relations.add(new ResourceRelations(id,
                        related(id, query.getRelationshipType(), query.getHierarchyDepth())));
            }
        }
        return new ResourceRelations.ResourcesRelations(page.pageOf(relations));
    }

    public ResourceDto.ResourceRelationDto getParents(UUID resourceId, PageInfo page) {
        Entry entry = resources.get(resourceId);
        List<ResourceDto> parents = entry == null ? new ArrayList<>() : entry.parents.stream()
                .filter(resources::containsKey).map(id -> resources.get(id).dto).collect(Collectors.toList());
        return new ResourceDto.ResourceRelationDto(page.pageOf(parents));
    }

    /** The latest value of each asked stat of each asked resource (no ids asked: all resources). */
    public Stat.ResourcesStats getLatestStats(LatestStatQuery query) {
        List<Stat.ResourceStats> values = new ArrayList<>();
        for (Entry entry : resources.values()) {
            UUID id = entry.dto.getIdentifier();
            if (query.getResourceId() != null && !Arrays.asList(query.getResourceId()).contains(id)) {
                continue;
            }
            List<Stat> stats = new ArrayList<>();
            for (String key : query.getStatKey()) {
                if (entry.stats.containsKey(key)) {
                    stats.add(new Stat(key, new double[] {entry.stats.get(key)}));
                }
            }
            if (!stats.isEmpty()) {
                values.add(new Stat.ResourceStats(id, new Stat.StatList(stats)));
            }
        }
        return new Stat.ResourcesStats(values);
    }

    private static boolean matches(String[] wanted, String value) {
        return wanted == null || Arrays.asList(wanted).contains(value);
    }

    /** Children (CHILD) or descendants down to depth levels (DESCENDANT; depth 0 or less: all levels). */
    private List<ResourceDto> related(UUID id, RelationshipType type, int depth) {
        int levels = type == RelationshipType.CHILD ? 1 : depth;
        Set<UUID> found = new LinkedHashSet<>();
        Set<UUID> level = Set.of(id);
        for (int i = 0; (levels <= 0 || i < levels) && !level.isEmpty(); i++) {
            Set<UUID> next = new LinkedHashSet<>();
            for (Entry entry : resources.values()) {
                UUID child = entry.dto.getIdentifier();
                if (!found.contains(child) && !child.equals(id) && entry.parents.stream().anyMatch(level::contains)) {
                    next.add(child);
                }
            }
            found.addAll(next);
            level = next;
        }
        return found.stream().map(child -> resources.get(child).dto).collect(Collectors.toList());
    }

    /** One resource of the inventory, with what only the inventory knows of it. */
    private static final class Entry {
        final ResourceDto dto;
        final List<UUID> parents = new ArrayList<>();
        final Map<String, Double> stats = new LinkedHashMap<>();

        Entry(ResourceDto dto) {
            this.dto = dto;
        }
    }
}
