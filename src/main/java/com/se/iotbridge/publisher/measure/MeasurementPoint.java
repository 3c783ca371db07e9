package com.se.iotbridge.publisher.measure;

import lombok.Getter;
import lombok.Setter;

/**
 * Time series measurement point.
 */
@Getter
@Setter
public final class MeasurementPoint{
    private String measurementId;
    private Long timestamp;
    private Object value;

    public MeasurementPoint(String measurementId, Long timestamp, Object value) {
        // Default values.
        this.measurementId = "";

        // The empty-string default above is always overwritten here, so a null measurementId stays
        // null.
        this.measurementId = measurementId;
        // Stored as an Object with no conversion or type check, so readers must cast the value to
        // its real type.
        setValue(value);
        this.timestamp = timestamp;
    }

    /**
     * Setter for Value.
     *
     * @param value Value that can be of any type.
     * @param <T>   type of value.
     */
    public <T> void setValue(T value) {
        this.value = value;
    }

}
