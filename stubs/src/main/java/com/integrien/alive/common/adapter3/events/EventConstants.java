// Stand-in for the host monitoring platform's SDK: the classes and criticalities of events.
package com.integrien.alive.common.adapter3.events;

public class EventConstants {

    public enum AlarmClassEnum {
        ALARM_CLASS_NOTIFICATION(1);

        private final int id;

        AlarmClassEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum AlarmSubClassEnum {
        ALARM_SUBCLASS_EXTEVENT(1);

        private final int id;

        AlarmSubClassEnum(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** From none to critical. */
    public enum AlertCriticalityEnum {
        ALERT_CRITICALITY_LEVEL_NONE,
        ALERT_CRITICALITY_LEVEL_INFO,
        ALERT_CRITICALITY_LEVEL_WARNING,
        ALERT_CRITICALITY_LEVEL_CRITICAL
    }
}
