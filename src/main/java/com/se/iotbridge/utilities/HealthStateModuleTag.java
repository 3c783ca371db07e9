/*
 * Names three health-state modules; toString returns the dotted tag, e.g. "iot.data_transport",
 * instead of the constant name.
 */
package com.se.iotbridge.utilities;

public enum HealthStateModuleTag {
    IOT_DATA_SAMPLING_TAG("iot.data_sampling"),
    IOT_DATA_PUBLISHING_TAG("iot.data_publishing"),
    IOT_DATA_TRANSPORT_TAG("iot.data_transport");

    private final String value;

    HealthStateModuleTag(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
