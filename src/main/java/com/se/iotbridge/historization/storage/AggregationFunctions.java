package com.se.iotbridge.historization.storage;

/**
 * Aggregation functions used to refine time series data.
 *
 */
public enum AggregationFunctions {
    /**
     * Each constant's name string matches its identifier.
     */
    FIRST("FIRST"), LAST("LAST"), AVERAGE("AVERAGE");

    /**
     * The string is set only by the constructor.
     */
    private String name;

    AggregationFunctions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
