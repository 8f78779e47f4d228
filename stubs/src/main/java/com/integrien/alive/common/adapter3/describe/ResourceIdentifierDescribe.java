// Stand-in for the host monitoring platform's SDK: the description of a resource kind's identifier.
package com.integrien.alive.common.adapter3.describe;

public class ResourceIdentifierDescribe {
    private String key;
    private int nameKey;
    private Boolean required;
    private String type;
    private int displayOrder;
    private Integer identType;

    public void setKey(String key) {
        this.key = key;
    }

    public void setNameKey(int nameKey) {
        this.nameKey = nameKey;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setIdentType(Integer identType) {
        this.identType = identType;
    }
}
