/*
 * Builds an external notification event with no criticality, fixed text saying the adapter is not
 * receiving data, and a timestamp taken when the object is constructed.
 */
package com.ralrara.vrops.adapter.event;

import com.integrien.alive.common.adapter3.events.EventConstants;
import com.integrien.alive.common.adapter3.events.ExternalEvent;

import org.joda.time.DateTime;

public class NotCollectingDataEvent extends ExternalEvent {
    private static final String NOT_RECEIVING_DATA = "RalraRaAdapter not receiving data";

    public NotCollectingDataEvent () {
        super(EventConstants.AlarmClassEnum.ALARM_CLASS_NOTIFICATION.getId(), EventConstants.AlarmSubClassEnum.ALARM_SUBCLASS_EXTEVENT.getId(), DateTime.now().getMillis(),
                EventConstants.AlertCriticalityEnum.ALERT_CRITICALITY_LEVEL_NONE, NOT_RECEIVING_DATA, false);
    }
}
