// Stand-in for the host monitoring platform's SDK: the description of a resource kind.
package com.integrien.alive.common.adapter3.describe;

import java.util.ArrayList;
import java.util.List;

public class ResourceKindDescribe {
    private String key;
    private int nameKey;
    private final List<ResourceIdentifierDescribe> resourceIdentifiers = new ArrayList<>();

    public void setKey(String key) {
        this.key = key;
    }

    public void setNameKey(int nameKey) {
        this.nameKey = nameKey;
    }

    public List<ResourceIdentifierDescribe> getResourceIdentifiers() {
        return resourceIdentifiers;
    }
}
