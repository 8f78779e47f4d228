// Stand-in for the host monitoring platform's SDK: makes events.
package com.integrien.alive.common.adapter3.events;

public class EventFactory {

    /** A notification event with no criticality. */
    public static ExternalEvent createNotificationEvent(long time, String message, boolean flag) {
        return new ExternalEvent(EventConstants.AlarmClassEnum.ALARM_CLASS_NOTIFICATION.getId(),
                EventConstants.AlarmSubClassEnum.ALARM_SUBCLASS_EXTEVENT.getId(), time,
                EventConstants.AlertCriticalityEnum.ALERT_CRITICALITY_LEVEL_NONE, message, flag);
    }
}
