// Stand-in for the host monitoring platform's SDK: the display names that go with describe keys.
package com.integrien.alive.common.adapter3.describe;

import java.util.ArrayList;
import java.util.List;

public class MultiLanguageDescriptionsDescribe {
    private final List<NameDescribe> names = new ArrayList<>();

    public void addName(NameDescribe name) {
        names.add(name);
    }
}
