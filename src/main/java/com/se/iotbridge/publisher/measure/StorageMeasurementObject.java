package com.se.iotbridge.publisher.measure;

import lombok.Getter;
import lombok.Setter;

/**
 * The object for storage with timeseries database.
 */
@Getter
@Setter
public final class StorageMeasurementObject{
    private String measurementId;
    private Long offset;
    private Long referenceTimeStamp;
    private Object value;
    private boolean isLastElementOfFile;

    public StorageMeasurementObject(String measurementId, Object value) {
        // Offset and reference timestamp both start at zero, so an object built this way carries
        // no time position.
        this(measurementId, value, 0L, (long) 0);
    }

    public StorageMeasurementObject(String measurementId, Object value, Long offset, long referenceTimeStamp) {
        // Default values.
        this.measurementId = "";
        // Every new object starts as not the last element of its file; the flag only changes
        // through the setter below.
        this.isLastElementOfFile = false;

        this.measurementId = measurementId;
        setValue(value);
        this.offset = offset;
        this.referenceTimeStamp = referenceTimeStamp;
    }

    /**
     * Getter for referenceTimeStamp.
     *
     * @return long referenceTimeStamp
     */
    public long getReferenceTimeStamp() {
        // Unboxes the Long field; a null set through the Lombok-generated Long setter would throw
        // here.
        return referenceTimeStamp;
    }

    /**
     * Setter for referenceTimeStamp.
     *
     * @param referenceTimeStamp referenceTimeStamp
     */
    public void setReferenceTimeStamp(long referenceTimeStamp) {
        this.referenceTimeStamp = referenceTimeStamp;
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

    public void setLastElementOfFile(boolean lastElementOfFile) {
        isLastElementOfFile = lastElementOfFile;
    }

}
