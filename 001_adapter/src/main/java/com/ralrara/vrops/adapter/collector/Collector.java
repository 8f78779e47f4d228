package com.ralrara.vrops.adapter.collector;

import com.google.common.collect.Sets;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.events.EventConstants;
import com.integrien.alive.common.adapter3.events.ExternalEvent;
import com.ralrara.vrops.adapter.helper.VSphereDataImporter;
import com.ralrara.vrops.adapter.model.FlashArrayAlert;
import com.ralrara.vrops.adapter.model.FlashArrayTree;
import com.ralrara.vrops.adapter.model.PureObject;
import com.ralrara.vrops.adapter.model.PureRelationships;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Reads the resources of one kind from a FlashArrayTree. Each collector finds its resources,
 * names and metrics; the events and relationships of a resource come from its active object in
 * the tree.
 */
public abstract class Collector {

    public abstract String getResourceKind();

    protected abstract Collection<ResourceKey> discoverImpl(FlashArrayTree tree);

    /**
     * May return null when the resource has no metrics.
     */
    protected abstract Collection<MetricData> getMetricsImpl(ResourceKey resource, FlashArrayTree tree);

    /**
     * Returns null when the resource is gone from the tree.
     */
    protected abstract String getNameImpl(ResourceKey resource, FlashArrayTree tree);

    /**
     * The tree object behind the resource, or null when it is gone.
     */
    @Nullable
    public abstract PureObject getActivePureObject(ResourceKey resource, FlashArrayTree tree);

    public Collection<ResourceKey> discover(FlashArrayTree tree) {
        return discoverImpl(tree);
    }

    /**
     * A gone resource has no name.
     */
    public String getName(ResourceKey resource, FlashArrayTree tree) {
        return getNameImpl(resource, tree);
    }

    public Collection<MetricData> getMetrics(ResourceKey resource, FlashArrayTree tree) {
        return getMetricsImpl(resource, tree);
    }

    /**
     * One notification event per alert attached to the active object, stamped with the alert's
     * open time, carrying its description and with the criticality of its severity.
     */
    public Collection<ExternalEvent> getEvents(ResourceKey resource, FlashArrayTree tree) {
        Collection<ExternalEvent> events = new ArrayList<>();
        // A resource gone from the tree yields an empty collection, never null.
        PureObject pureObject = getActivePureObject(resource, tree);
        if (pureObject != null) {
            for (FlashArrayAlert alert : pureObject.getAlerts()) {
                // Each alert must have an open time, since its milliseconds become the event
                // timestamp.
                events.add(new ExternalEvent(EventConstants.AlarmClassEnum.ALARM_CLASS_NOTIFICATION.getId(),
                        EventConstants.AlarmSubClassEnum.ALARM_SUBCLASS_EXTEVENT.getId(), alert.getOpenTime().getMillis(),
                        getCriticality(alert.getSeverity()), alert.getDescription(), false));
            }
        }
        return events;
    }

    /**
     * Matching is exact and case-sensitive: "Critical" or any unknown text maps to NONE, and a
     * null severity throws NullPointerException from the switch.
     */
    private static EventConstants.AlertCriticalityEnum getCriticality(String severity) {
        switch (severity) {
            case "info":
                return EventConstants.AlertCriticalityEnum.ALERT_CRITICALITY_LEVEL_INFO;
            case "warning":
                return EventConstants.AlertCriticalityEnum.ALERT_CRITICALITY_LEVEL_WARNING;
            case "critical":
                return EventConstants.AlertCriticalityEnum.ALERT_CRITICALITY_LEVEL_CRITICAL;
            default:
                return EventConstants.AlertCriticalityEnum.ALERT_CRITICALITY_LEVEL_NONE;
        }
    }

    /**
     * The resource with those children of its active object that are live. The set is mutable,
     * so a collector can add relationships of its own.
     */
    public Set<PureRelationships> getRelationships(ResourceKey resource, FlashArrayTree tree,
            Collection<ResourceKey> liveResources, VSphereDataImporter vSphereDataImporter) {
        Set<PureRelationships> relationships = new HashSet<>();
        PureObject pureObject = getActivePureObject(resource, tree);
        if (pureObject != null) {
            // Child keys are built with the array's id so they compare equal to the keys in
            // liveResources.
            String arrayId = tree.getFlashArrayAttributes().getId();
            // A set, as the tree may hold a child twice under the same parent.
            Set<ResourceKey> children = Sets.newLinkedHashSet();
            for (PureObject child : pureObject.getChildren()) {
                // The factories add a null child when a lookup by name misses.
                if (child != null) {
                    ResourceKey childKey = child.toResourceKey(arrayId);
                    // Children missing from liveResources get no relationship to this resource.
                    if (liveResources.contains(childKey)) {
                        children.add(childKey);
                    }
                }
            }
            // Added even when no child is live, so the resource reports an empty child set rather
            // than nothing.
            relationships.add(new PureRelationships(resource, children));
        }
        // Empty when the active object is gone.
        return relationships;
    }
}
