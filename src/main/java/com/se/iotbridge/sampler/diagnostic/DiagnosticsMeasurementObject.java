/*
 * Holds the counters of one sampling interval: good and bad measurement counts, how many records
 * are expected and how many have been processed, and start and end times kept as formatted
 * strings. A caller sets the total and start time, increments the counters as records arrive, and
 * calls processingIsDone to see whether every expected record has been seen. The copy constructor
 * takes a snapshot of a finished interval, and reset then returns the live object to its starting
 * values for the next one.
 */
package com.se.iotbridge.sampler.diagnostic;

import com.se.iotbridge.utilities.DateConversionUtility;

public class DiagnosticsMeasurementObject {

    private int goodMeasurementsCount = 0;
    private int badMeasurementsCount = 0;
    private int totalNumberOfMeasurements = 0;
    /**
     * Placeholder text shown until setStartTimeStamp runs; reset writes the same text back, so the
     * two places must stay alike, as with the end value below.
     */
    private String samplingIntervalStartTimeStamp = "Not started yet";
    private String samplingIntervalEndTimeStamp = "Not ended yet";
    private int currentProcessedRecordsNumber = 0;

    public DiagnosticsMeasurementObject () {
    }

    public DiagnosticsMeasurementObject (
                                  int goodMeasurementsCount,
                                  int badMeasurementsCount,
                                  int totalNumberOfMeasurements,
                                  String samplingIntervalStartTimeStamp,
                                  String samplingIntervalEndTimeStamp,
                                  int currentProcessedRecordsNumber
                                  ) {
        this.goodMeasurementsCount = goodMeasurementsCount;
        this.badMeasurementsCount = badMeasurementsCount;
        this.totalNumberOfMeasurements = totalNumberOfMeasurements;
        this.samplingIntervalStartTimeStamp = samplingIntervalStartTimeStamp;
        this.samplingIntervalEndTimeStamp = samplingIntervalEndTimeStamp;
        this.currentProcessedRecordsNumber = currentProcessedRecordsNumber;
    }

    /**
     * Copies every field. All of them are ints or immutable Strings, so later changes to either
     * object do not reach the other. Diagnostics.finishCurrentInterval uses this to keep the
     * finished interval before it resets the current one.
     */
    public DiagnosticsMeasurementObject (DiagnosticsMeasurementObject diagnosticsMeasurementObject) {
        this(
            diagnosticsMeasurementObject.goodMeasurementsCount,
            diagnosticsMeasurementObject.badMeasurementsCount,
            diagnosticsMeasurementObject.totalNumberOfMeasurements,
            diagnosticsMeasurementObject.samplingIntervalStartTimeStamp,
            diagnosticsMeasurementObject.samplingIntervalEndTimeStamp,
            diagnosticsMeasurementObject.currentProcessedRecordsNumber
        );
    }
    /**
     * Reset all diagnostic measures to default configuration status.
     */
    public void reset() {
        // Restores exactly the field initializer values, so a reset object matches a newly built
        // one.
        this.goodMeasurementsCount = 0;
        this.badMeasurementsCount = 0;
        this.totalNumberOfMeasurements = 0;
        this.currentProcessedRecordsNumber = 0;
        this.samplingIntervalStartTimeStamp = "Not started yet";
        this.samplingIntervalEndTimeStamp = "Not ended yet";
    }


    public int getCurrentProcessedRecordsCount() {
        return this.currentProcessedRecordsNumber;
    }

    public boolean processingIsDone() {
        // Uses exact equality, not >=. With a total of 5 it is true after 5 increments and false
        // again at 6. A new or reset object has both at 0 and so counts as done.
        return this.currentProcessedRecordsNumber == this.totalNumberOfMeasurements;
    }

    public int getTotalNumberOfMeasurements() {
        return totalNumberOfMeasurements;
    }

    /**
     * Takes an Integer that is unboxed on assignment, so passing null throws NullPointerException.
     */
    public void setTotalNumberOfMeasurements(Integer totalNumberOfMeasurements) {
        this.totalNumberOfMeasurements = totalNumberOfMeasurements;

    }


    /**
     * Set the start timestamp.
     */
    public void setStartTimeStamp(long startTimeStamp) {
        // Keeps only the formatted result of DateConversionUtility.getDate; the raw long passed in
        // is not stored.
        this.samplingIntervalStartTimeStamp = DateConversionUtility.getDate(startTimeStamp);
    }

    /**
     * Set the end timestamp.
     */
    public void setEndTimeStamp(long endTimeStamp) {
        this.samplingIntervalEndTimeStamp = DateConversionUtility.getDate(endTimeStamp);
    }

    /**
     * Get the start timestamp.
     */
    public String getStartTimeStamp() {
        return this.samplingIntervalStartTimeStamp;
    }

    /**
     * Get the end timestamp.
     */
    public String getEndTimeStamp() {
        return this.samplingIntervalEndTimeStamp;
    }

    public int getGoodMeasurementsCount() {
        return this.goodMeasurementsCount;
    }

    public void incrementGoodMeasurementsCount() {
        ++this.goodMeasurementsCount;
    }

    public void incrementCurrentProcessedRecordsNumber() {
        // Diagnostics.updateCurrentDiagnostics calls this once for each handled record, moving the
        // count toward totalNumberOfMeasurements.
        this.currentProcessedRecordsNumber++;
    }

    /**
     * Returns the count of bad measurements between the timestamp of the setting of the starting point and
     * timestamp of the setting of the ending point of the interval.
     *
     * @return int badMeasurementsCount.
     */
    public int getBadMeasurementsCount() {
        return this.badMeasurementsCount;
    }

    /**
     * Increments the count of bad measurements.
     */
    public void incrementBadMeasurementsCount() {
        ++this.badMeasurementsCount;
    }

}
