/*
 * Carries one alert as public fields named in snake_case, so a JSON mapper can fill each field
 * from the key of the same name; all times are kept as long values.
 */
package com.ralrara.vrops.pure1.dto;

import java.util.List;

/**
 * Pure1 alert/event.
 */
public class PureAlertItem {
    public String id;
    public String name;
    public String category;
    public String severity;
    public String state;
    public String component_name;
    public String component_type;
    public String summary;
    public String description;
    public String knowledge_base_url;
    public String origin;
    public String expected;
    public String actual;
    public int code;
    public long created;
    public long updated;
    public long closed;
    public long notified;
    /**
     * Arrays tied to this alert, using the same reference type that metric items use.
     */
    public List<PureResourceRef> arrays;
    public long _as_of;
}
