package com.se.gxl.edm.web.internal.measurements.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

/**
 * Measurement as the EDM API shows it. Only id is fixed at construction; the other public fields
 * start null (withMetadata false) and are set directly. At most one value field is set on a read.
 */
public class EdmMeasurement {
    public final ForumId id;
    public String pdmShortNameId;
    public String timestamp;
    public String quality;
    public String unit;
    public String customUnit;
    public String meaning;
    public Boolean boolValue;
    public Integer intValue;
    public Long longValue;
    public Float value;
    /**
     * Value to reset the measurement to, taken from the int, long or float value of an update.
     */
    public Long offSet;
    /**
     * True when the value keys are written with their metadata ids (resettable measurements).
     */
    public boolean withMetadata;

    public EdmMeasurement(ForumId id) {
        this.id = id;
    }

    /**
     * Also sets the PDM short name. Both constructors leave withMetadata false.
     */
    public EdmMeasurement(ForumId id, String pdmShortNameId) {
        this.id = id;
        this.pdmShortNameId = pdmShortNameId;
    }

    @Override
    public String toString() {
        // customUnit, meaning and withMetadata are not printed.
        return new StringJoiner(", ", EdmMeasurement.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("pdmShortNameId='" + pdmShortNameId + "'")
                .add("timestamp='" + timestamp + "'")
                .add("quality='" + quality + "'")
                .add("unit='" + unit + "'")
                .add("boolValue=" + boolValue)
                .add("intValue=" + intValue)
                .add("longValue=" + longValue)
                .add("value=" + value)
                .add("offSet=" + offSet)
                .toString();
    }
}
