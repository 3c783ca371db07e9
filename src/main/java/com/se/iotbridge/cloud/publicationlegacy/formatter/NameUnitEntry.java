package com.se.iotbridge.cloud.publicationlegacy.formatter;

/**
 * Name and unit of a measurement, as written in the CSV header.
 */
public class NameUnitEntry {
    /**
     * Separate from the publication formatter's NameUnitEntry; a change to one does not reach the
     * other.
     */
    private final String name;
    private final String unit;

    public NameUnitEntry(String name, String unit) {
        this.name = name;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
