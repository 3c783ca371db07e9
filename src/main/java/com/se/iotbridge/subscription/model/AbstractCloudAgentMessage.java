package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Common shape of the cloud agent's MQTT notices: the reported state is carried in "value".
 */
public abstract class AbstractCloudAgentMessage {

    /**
     * The field, getter and setter all carry the annotation, so Jackson maps all three to the same
     * "value" key.
     */
    @JsonProperty("value")
    private java.lang.String value;

    @JsonProperty("value")
    public java.lang.String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
