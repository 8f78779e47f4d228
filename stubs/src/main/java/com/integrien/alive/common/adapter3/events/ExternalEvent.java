// Stand-in for the host monitoring platform's SDK: an event an adapter reports on a resource.
package com.integrien.alive.common.adapter3.events;

/**
 * An event's class, subclass, time, criticality and message, and a flag that is kept as given.
 */
public class ExternalEvent {
    private final int alarmClass;
    private final int alarmSubClass;
    private final long time;
    private final EventConstants.AlertCriticalityEnum criticality;
    private final String message;
    private final boolean flag;

    public ExternalEvent(int alarmClass, int alarmSubClass, long time, EventConstants.AlertCriticalityEnum criticality,
            String message, boolean flag) {
        this.alarmClass = alarmClass;
        this.alarmSubClass = alarmSubClass;
        this.time = time;
        this.criticality = criticality;
        this.message = message;
        this.flag = flag;
    }

    public long getTime() {
        return time;
    }

    public EventConstants.AlertCriticalityEnum getCriticality() {
        return criticality;
    }

    public String getMessage() {
        return message;
    }
}
