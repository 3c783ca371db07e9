/*
 * Holds one monitoring record that MonitoringLogger writes to its log. One constructor sets an
 * event name and leaves value null, the other sets a numeric value and leaves eventName null.
 * toString renders the object as JSON through the getters.
 */
package com.se.iotbridge.utilities.monitoring;

import io.vertx.core.json.JsonObject;

class EventLog{
    MonitoringLogger.EventType type;
    Long timestamp;
    String category;
    String eventName;
    Long value;

    public EventLog(MonitoringLogger.EventType type, Long timestamp, String category, String eventName) {
        this.type = type;
        this.timestamp = timestamp;
        this.category = category;
        this.eventName = eventName;
    }

    public EventLog(MonitoringLogger.EventType type, Long timestamp, String category, Long value) {
        this.type = type;
        this.timestamp = timestamp;
        this.category = category;
        this.value = value;
    }

    public MonitoringLogger.EventType getType() {
        return type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getCategory() {
        return category;
    }

    public String getEventName() {
        return eventName;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // JsonObject.mapFrom converts through Jackson, so the unset field appears as null in the
        // output.
        return JsonObject.mapFrom(this).toString();
    }
}
