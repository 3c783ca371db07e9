/*
 * A mutable holder whose only required field is the measurement id; the other four fields start
 * null and are filled by setters while the related contextualization object is read.
 */
package com.se.iotbridge.topology;

/**
 * A dynamic measurement's metadata held while its contextualization object is read.
 */
public class TemporaryCacheElement {
    /**
     * The sole value set at construction; the holder performs no validation, so null is accepted
     * here and in every setter.
     */
    private String measurementId;
    private String name;
    private String alias;
    private String unit;
    private String contextualizationId;

    public TemporaryCacheElement(String measurementId) {
        this.measurementId = measurementId;
    }

    public String getMeasurementId() {
        return measurementId;
    }

    public void setMeasurementId(String measurementId) {
        this.measurementId = measurementId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getContextualizationId() {
        return contextualizationId;
    }

    public void setContextualizationId(String contextualizationId) {
        this.contextualizationId = contextualizationId;
    }
}
