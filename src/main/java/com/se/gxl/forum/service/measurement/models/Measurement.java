/*
 * Holds one measurement reading as a mutable record. Only the id is fixed at construction and
 * checked for null. Callers assign every other public field directly afterwards, and each stays
 * null until then. toString prints all ten fields, null ones included, in a fixed order.
 */
package com.se.gxl.forum.service.measurement.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.Objects;

/**
 * Measurement model class
 */
public class Measurement {

    public final ForumId id;

    /**
     * Extra details (user friendly name)
     */
    public String name;

    /**
     * Linked Measurement point UUID
     */
    public List<ForumId> measurementPointsIds;

    /**
     * Reset associated to measurement
     */
    public ForumId resetId;

    public String datetime;

    /**
     * Measured quantity
     */
    public String mode;

    public String quality;

    public String unit;

    public String customUnit;

    /**
     * Measured value
     */
    public Object value;

    /**
     * Fails fast with NullPointerException on a null id, so every instance has an id.
     */
    public Measurement(final ForumId id) {
        this.id = Objects.requireNonNull(id);
    }

    @Override
    public String toString() {
        return String.format("Measurement [datetime=%s, id=%s, measurementPointsIds=%s, mode=%s, name=%s, quality=%s, resetId=%s, unit=%s, customUnit=%s, value=%s]", datetime, id, measurementPointsIds, mode, name, quality, resetId, unit, customUnit, value);
    }
    
    
}
