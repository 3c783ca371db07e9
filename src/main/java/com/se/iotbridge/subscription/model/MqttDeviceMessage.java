/*
 * Jackson maps a notice's event and value properties onto the two fields below; when serialized,
 * null fields are omitted and event is written before value.
 */
package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Device notice received from a protocol bridge: the event name and the object it concerns.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "event",
    "value"
})
public class MqttDeviceMessage {

    // Kept as received; nothing in this class checks it against a set of known event names.
    @JsonProperty("event")
    private java.lang.String event;
    @JsonProperty("value")
    private Value value;

    @JsonProperty("event")
    public java.lang.String getEvent() {
        return event;
    }

    @JsonProperty("event")
    public void setEvent(java.lang.String event) {
        this.event = event;
    }

    @JsonProperty("value")
    public Value getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(Value value) {
        this.value = value;
    }
}
