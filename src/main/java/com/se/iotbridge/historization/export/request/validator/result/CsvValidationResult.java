package com.se.iotbridge.historization.export.request.validator.result;

/**
 * represents the result of validate a CSV request
 */
public enum CsvValidationResult {

    /**
     * Expected point count is zero or above MAX_DATA_POINTS with a valid date order.
     */
    OVER_CONFIGURATION,
    NO_CONTENT,
    SUCCESS
}
