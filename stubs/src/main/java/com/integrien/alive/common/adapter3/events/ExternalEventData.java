// Stand-in for the host monitoring platform's SDK: the events of one resource in a collection.
package com.integrien.alive.common.adapter3.events;

import java.util.ArrayList;
import java.util.List;

public class ExternalEventData {
    private final List<ExternalEvent> events = new ArrayList<>();

    public List<ExternalEvent> getEvents() {
        return events;
    }
}
