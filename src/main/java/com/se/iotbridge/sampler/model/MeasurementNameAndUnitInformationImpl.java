/*
 * Immutable pair of measurement name and unit. It is built either from the two values directly or
 * by parsing a string that uses the same measurementName='...' and measurementUnit='...' prefixes
 * that toString writes. Whether the unit is present drives isUnitInitialized, which
 * DataSamplingElement reports for its measurement.
 */
package com.se.iotbridge.sampler.model;

import java.util.Objects;

public class MeasurementNameAndUnitInformationImpl implements MeasurementNameAndUnitInformation {

    public static final String NAME_ATTRIBUTE_START = "measurementName='";
    public static final String UNIT_ATTRIBUTE_START = "measurementUnit='";

    private final String measurementName;
    private final String measurementUnit;

    /**
     * Constructor that receives the measurement's information in the following format:
     * <t/>{@code measurementName=\'Temperature\', measurementUnit=\'°C\'}
     *
     * @param formatedMeasurement - Measurement information that has to be exactly in the format specified
     */
    public MeasurementNameAndUnitInformationImpl(String formatedMeasurement) {
        this.measurementName = getAttribute(formatedMeasurement, NAME_ATTRIBUTE_START);
        this.measurementUnit = getAttribute(formatedMeasurement, UNIT_ATTRIBUTE_START);
    }

    /**
     * Returns the text between the prefix and the next single quote. For example, with input
     * "measurementName='Temperature', measurementUnit='°C'" and the unit prefix it returns "°C".
     * An absent prefix gives an empty string. An absent closing quote makes indexOf return -1, and
     * substring then throws.
     */
    private String getAttribute(String content, String name) {
        int i = content.indexOf(name);
        if (i < 0) {
            return "";
        }
        i += name.length();
        int end = content.indexOf("'", i);

        return content.substring(i, end);
    }

    /**
     * Constructor that expects the measurement name and unit separately
     *
     * @param measurementName - measurement name
     * @param measurementUnit - measurement unit of measurement
     */
    public MeasurementNameAndUnitInformationImpl(String measurementName, String measurementUnit) {
        this.measurementName = measurementName;
        this.measurementUnit = measurementUnit;
    }

    @Override
    public String getMeasurementName() {
        return this.measurementName;
    }

    @Override
    public String getMeasurementUnit() {
        return this.measurementUnit;
    }

    @Override
    public boolean isUnitInitialized() {
        // A null unit and an empty unit both count as not initialized.
        return null != this.measurementUnit && !this.measurementUnit.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        if (other == this) {
            return true;
        }

        MeasurementNameAndUnitInformationImpl measurementNameAndUnitInformation = (MeasurementNameAndUnitInformationImpl) other;

        // Objects are equal only when both name and unit are non-null and match the other object's
        // values.
        return (this.measurementName != null && this.measurementName.equals(measurementNameAndUnitInformation.measurementName)
                && this.measurementUnit != null && this.measurementUnit.equals(measurementNameAndUnitInformation.measurementUnit));
    }

    @Override
    public int hashCode() {
        return Objects.hash(measurementName, measurementUnit);
    }

    @Override
    public String toString() {
        // The output carries the same prefixes the parsing constructor searches for, so it parses
        // back to the same values as long as neither value contains a single quote.
        return "MeasurementNameAndUnitInformationImpl{" +
                NAME_ATTRIBUTE_START + measurementName + '\'' +
                ", " + UNIT_ATTRIBUTE_START + this.measurementUnit + '\'' +
                '}';
    }
}
