// Stand-in for the host monitoring platform's SDK: the display name of a describe key.
package com.integrien.alive.common.adapter3.describe;

public class NameDescribe {
    private final String key;
    private final String description;
    private final int nameKey;

    public NameDescribe(String key, String description, int nameKey) {
        this.key = key;
        this.description = description;
        this.nameKey = nameKey;
    }
}
