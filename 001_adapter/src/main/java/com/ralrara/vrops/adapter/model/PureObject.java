/*
 * Base for all model objects, holding alerts, free-form tags and child objects, and making each
 * subtype build its resource key from an array id.
 */
package com.ralrara.vrops.adapter.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.integrien.alive.common.adapter3.ResourceKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public abstract class PureObject {

    Collection<FlashArrayAlert> alerts = new ArrayList<>();
    private Map<String, Object> tags = Maps.newHashMap();

    private final Collection<PureObject> children = Lists.newArrayList();

    public void addAlert(FlashArrayAlert flashArrayAlert) {
        alerts.add(flashArrayAlert);
    }

    public Collection<FlashArrayAlert> getAlerts() {
        return Collections.unmodifiableCollection(alerts);
    }

    public void setTag(final String tagName, final Object value) {
        tags.put(tagName, value);
    }

    /**
     * Returns null for a tag that was never set; setting the same name again replaces the old
     * value.
     */
    public Object getTag(final String tagName) {
        return tags.get(tagName);
    }

    /**
     * Returns the live list, so callers add children by mutating it directly.
     */
    public Collection<PureObject> getChildren() {
        return children;
    }

    public abstract ResourceKey toResourceKey(String arrayId);
}
