/*
 * Immutable alert record with an id, a numeric code, an open time, a description and a severity.
 * Code outside the package can create one only through the nested builder, because the constructor
 * is package-private. Identity is the id alone: equals, hashCode and toString all look only at it.
 * Alerts with the same id therefore collapse in sets and maps even when their other fields differ.
 */
package com.ralrara.vrops.adapter.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import org.joda.time.DateTime;

public class FlashArrayAlert {

    private final String id;

    private final long code;

    private final DateTime openTime;

    private final String description;

    private final String severity;

    FlashArrayAlert(String id, long code, DateTime openTime, String description, String severity) {
        this.id = id;
        this.code = code;
        // openTime, description and severity are required and throw NullPointerException when
        // null. The id is not checked, and two alerts with null ids compare equal.
        this.openTime = Preconditions.checkNotNull(openTime);
        this.description = Preconditions.checkNotNull(description);
        this.severity = Preconditions.checkNotNull(severity);
    }

    public String getId() {
        return id;
    }

    public long getCode() {
        return code;
    }

    public DateTime getOpenTime() {
        return openTime;
    }

    public String getDescription() {
        return description;
    }

    public String getSeverity() {
        return severity;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FlashArrayAlert)) {
            return false;
        }
        FlashArrayAlert that = (FlashArrayAlert) obj;
        return Objects.equal(this.getId(), that.getId());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(this.getId()).toString();
    }

    public static final class FlashArrayAlertBuilder {

        private String id;

        /**
         * code is a primitive, so an alert built without setCode gets 0.
         */
        private long code;

        private DateTime openTime;

        private String description;

        private String severity;

        public FlashArrayAlertBuilder() {
        }

        public FlashArrayAlertBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public FlashArrayAlertBuilder setCode(long code) {
            this.code = code;
            return this;
        }

        public FlashArrayAlertBuilder setOpenTime(DateTime openTime) {
            this.openTime = openTime;
            return this;
        }

        public FlashArrayAlertBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public FlashArrayAlertBuilder setSeverity(String severity) {
            this.severity = severity;
            return this;
        }

        /**
         * Each call makes a new alert from the builder's current values, so one builder can
         * produce several alerts. The required-field checks happen here, not in the setters.
         */
        public FlashArrayAlert build() {
            return new FlashArrayAlert(id, code, openTime, description, severity);
        }
    }
}
