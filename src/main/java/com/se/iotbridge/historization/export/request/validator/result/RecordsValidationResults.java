package com.se.iotbridge.historization.export.request.validator.result;

/**
 * result of validation by CSVRequestValidator
 */
public class RecordsValidationResults {
    /**
     * Defaults to valid; the validator only clears it on failure.
     */
    private boolean valid;
    /**
     * Summed expected points across all elements; kept as int, matching getExpectedExportedPoints.
     */
    private int numberOfDataPoints;
    /**
     * Holds SUCCESS even on success, so callers should check the value rather than null.
     */
    private CsvValidationResult error;
    /**
     * Earliest start among element ranges, in epoch seconds.
     */
    private long calculatedStartDate;
    /**
     * Latest end among element ranges, in epoch seconds.
     */
    private long calculatedEndDate;

    public RecordsValidationResults(boolean valid, CsvValidationResult error) {
        this.valid = valid;
        this.error = error;
    }

    /**
     * @return the valid
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * @param valid the valid to set
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * @return the numberOfDataPoints
     */
    public int getNumberOfDataPoints() {
        return numberOfDataPoints;
    }

    /**
     * @param numberOfDataPoints the numberOfDataPoints to set
     */
    public void setNumberOfDataPoints(int numberOfDataPoints) {
        this.numberOfDataPoints = numberOfDataPoints;
    }

    /**
     * @return the error
     */
    public CsvValidationResult getError() {
        return error;
    }

    /**
     * @param error the error to set
     */
    public void setError(CsvValidationResult error) {
        this.error = error;
    }

    /**
     * @return the calculatedStartDate
     */
    public long getCalculatedStartDate() {
        return calculatedStartDate;
    }

    /**
     * @param calculatedStartDate the calculatedStartDate to set
     */
    public void setCalculatedStartDate(long calculatedStartDate) {
        this.calculatedStartDate = calculatedStartDate;
    }

    /**
     * @return the calculatedEndDate
     */
    public long getCalculatedEndDate() {
        return calculatedEndDate;
    }

    /**
     * @param calculatedEndDate the calculatedEndDate to set
     */
    public void setCalculatedEndDate(long calculatedEndDate) {
        this.calculatedEndDate = calculatedEndDate;
    }
}
