/*
 * Holds one alert as nullable public fields. Every field starts as null, so an attribute that was
 * never set stays apart from zero or false. The created, updated, closed and notified timestamps
 * are Long values.
 */
package com.ralrara.vrops.adapter.model.rest2x;

public class Alert {
    public String actual = null;
    public String category = null;
    public Long closed = null;
    public Long code = null;
    public String component_name = null;
    public String component_type = null;
    public Long created = null;
    public String description = null;
    public String expected = null;
    public Boolean flagged = null;
    public String id = null;
    public String issue = null;
    public String knowledge_base_url = null;
    public String name = null;
    public Long notified = null;
    public String severity = null;
    public String state = null;
    public String summary = null;
    public Long updated = null;
}
