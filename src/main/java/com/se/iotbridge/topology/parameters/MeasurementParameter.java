/*
 * A plain mutable holder of one measurement's cached descriptors; every field starts null and no
 * setter validates or derives anything.
 */
package com.se.iotbridge.topology.parameters;

/**
 * Cached measurement names (forum name and CSV header name), alias, unit and PDM short name.
 */
public class MeasurementParameter {
    /**
     * The forum name and the header name are stored separately; nothing here derives one from the
     * other, so callers must set each.
     */
    private String measurementName;
    private String headerName;
    private String alias;
    private String unit;
    /**
     * Stored as given; this class neither resolves it nor checks it against the alias or unit.
     */
    private String pdmShortNameId;

    public String getMeasurementName() {
        return measurementName;
    }

    public void setMeasurementName(String measurementName) {
        this.measurementName = measurementName;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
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

    public String getPdmShortNameId() {
        return pdmShortNameId;
    }

    public void setPdmShortNameId(String pdmShortNameId) {
        this.pdmShortNameId = pdmShortNameId;
    }
}
