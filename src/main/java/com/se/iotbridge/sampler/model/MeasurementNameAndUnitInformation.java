package com.se.iotbridge.sampler.model;

/**
 * A measurement's name and unit.
 */
public interface MeasurementNameAndUnitInformation {

    /**
     * Returns the measurement's name
     * @return the measurement's name
     */
    String getMeasurementName();

    /**
     * Returns the measurement's unit
     * @return the measurement's unit
     */
    String getMeasurementUnit();

    /**
     * Checks if a measurement's unit exists
     * @return true if the measurement has a unit
     */
    boolean isUnitInitialized();
}
