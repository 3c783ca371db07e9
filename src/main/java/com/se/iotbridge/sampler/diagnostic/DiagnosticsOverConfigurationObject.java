package com.se.iotbridge.sampler.diagnostic;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks one sampling interval's load and publishes the result into a static map that every
 * instance shares, keyed by group.
 */
public class DiagnosticsOverConfigurationObject {
    /***************************************/
    /********* static diagnostics **********/
    /**************************************/
    public static final String SEPARATOR = "|";
    /**
     * Shared by all instances, so entries from every group land here and later updates for the
     * same group replace earlier ones.
     */
    private static ConcurrentHashMap<String, JsonObject> diagMap = new ConcurrentHashMap<>();
    public static final String DEFAULT_ERROR_MESSAGE = "No over configuration detected, "
            + "over configuration error is raised when the usage is above 75%";
    public static final String ERROR_MESSAGE_KEY = "message";
    public static final String SAMPLING_INTERVAL = "sampling interval ";
    public static final String INTERVAL_CONSUMED_PERCENTAGE_KEY = "sampling_processing_duration_percentage";
    public static final String NUMBER_OF_ELEMENTS_PERCENTAGE_KEY = "processed_element_percentage";
    public static final double THRESHOLD = 75.0;

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticsOverConfigurationObject.class);

    private long overConfigurationIntervalStartTime;
    private long overConfigurationCurrentTime;
    private int currentIntervalDurationInMSeconds;
    private int totalNumberOfMeasurements;
    private int currentNumberOfProcessedElements;
    private AtomicBoolean loggerPrintedMessage;


    /**
     * Package-private, so instances are created only from within this package. The flag is cleared
     * so the first slow interval gets logged.
     */
    DiagnosticsOverConfigurationObject(int totalNumberOfMeasurements, long overConfigurationIntervalStartTime,
            int currentIntervalDurationInMSeconds) {
        overConfigurationCurrentTime = 0;
        currentNumberOfProcessedElements = 0;
        loggerPrintedMessage = new AtomicBoolean(false);

        this.totalNumberOfMeasurements = totalNumberOfMeasurements;
        this.overConfigurationIntervalStartTime = overConfigurationIntervalStartTime;
        this.currentIntervalDurationInMSeconds = currentIntervalDurationInMSeconds;
        this.loggerPrintedMessage.set(false);
    }

    public static ConcurrentMap<String, JsonObject> getDiagMap() {
        return diagMap;

    }
    /**
     * Calculates the current percentage of processed elements compared to the total number of elements.
     *
     * This method computes the percentage value that represents how many elements have been processed
     * out of the total number of elements. The result is expressed as a percentage (0-100).
     * The calculation is based on the current number of processed elements and the total number of elements.
     *
     * @return a double representing the percentage of processed elements relative to the total number of elements.
     */
    public double calculateCurrentOverConfigurationNoOfElementsPercentage() {
        // A zero total gives 0.0 rather than NaN or infinity. Example: 3 of 4 processed gives
        // 75.0.
        return (totalNumberOfMeasurements != 0) ? ((double)currentNumberOfProcessedElements
                / totalNumberOfMeasurements) * 100 : 0.0;

    }

    /**
     * Calculates the current percentage of time spent processing the sampling interval.
     *
     * This method computes the percentage of time that the system has spent processing the sampling interval
     * compared to the total duration of the interval. The result is a percentage value (0-100) that represents
     * how much of the interval has been consumed.
     *
     * @return a double representing the percentage of the sampling interval that has been consumed.
     */
    public double calculateCurrentOverConfigurationIntervalPercentage() {
        // Zero duration gives 0.0. Example: start 1000, current 1900, duration 1000 gives 90.0,
        // which is above THRESHOLD.
        return (currentIntervalDurationInMSeconds != 0)
                ? (((double)overConfigurationCurrentTime - overConfigurationIntervalStartTime)
                / currentIntervalDurationInMSeconds) * 100 : 0.0;
    }

    /**
     * Updates the statistics related to over-configuration for a given group.
     *
     * This method updates the interval statistics and checks whether the system is over-configured based on
     * predefined thresholds. It also generates an error or informational message depending on whether the
     * system is over-configured. The method uses a `Promise` to return the result of the operation.
     *
     * @param overConfigurationCurrentTime The current time of the sampling interval
     * @param groupId The group id for which the over-configuration statistics are updated
     * @return a `Future<Void>` indicating the success or failure of the operation
     */
    public Future<Void> updateOverConfigurationStatistics(long overConfigurationCurrentTime, String groupId) {
        Promise<Void> promise = Promise.promise();
        try {
            // The time must be stored before the percentage is computed, because the calculation
            // reads this field.
            this.overConfigurationCurrentTime = overConfigurationCurrentTime;
            // Every call counts as one processed element, so calling twice for the same element
            // inflates the element percentage.
            currentNumberOfProcessedElements++;
            String errorMessage = DEFAULT_ERROR_MESSAGE;
            double intervalConsumedPercentage = calculateCurrentOverConfigurationIntervalPercentage();
            // The comparison is strictly greater, so exactly 75.0 still reports the default
            // message.
            if (intervalConsumedPercentage > THRESHOLD) {
                errorMessage = "Sampler too slow.";
                // The slow message is logged once per reset, not once per call, while the map
                // entry still shows it on every update.
                if (!loggerPrintedMessage.get()) {
                    LOGGER.info(errorMessage);
                    loggerPrintedMessage.set(true);
                }
            }
            JsonObject attributes = new JsonObject()
                    .put(INTERVAL_CONSUMED_PERCENTAGE_KEY, calculateCurrentOverConfigurationIntervalPercentage())
                    .put(NUMBER_OF_ELEMENTS_PERCENTAGE_KEY, calculateCurrentOverConfigurationNoOfElementsPercentage())
                    .put(ERROR_MESSAGE_KEY, errorMessage);

            // The key is a fixed prefix, "|", then the group id. Each group keeps only its latest
            // attributes, and nothing here removes them.
            diagMap.put("edge_application:data_sampling_over_configuration" + SEPARATOR + groupId, attributes);
            promise.tryComplete();

        } catch (Exception e) {
            // The future fails with only the exception message text, so the stack trace is lost.
            promise.tryFail(e.getMessage());
        }
        return promise.future();
    }

    /**
     * Resets the diagnostics statistics for over-configuration.
     *
     * This method resets all the internal statistics related to the over-configuration tracking,
     * including the start time, current time, total number of measurements, and processed elements.
     * It also resets the flag that indicates whether the warning message has been logged.
     */
    public void reset() {
        overConfigurationCurrentTime = 0;
        currentNumberOfProcessedElements = 0;
        overConfigurationIntervalStartTime = 0;
        currentIntervalDurationInMSeconds = 0;
        totalNumberOfMeasurements = 0;
        loggerPrintedMessage.set(false);
    }
    /***************************************/
    /********* setters **********/
    /**************************************/

    public void setOverConfigurationIntervalStartTime(long overConfigurationIntervalStartTime) {
        this.overConfigurationIntervalStartTime = overConfigurationIntervalStartTime;
    }

    public void setCurrentIntervalDurationInMSeconds(int currentIntervalDurationInMSeconds) {
        this.currentIntervalDurationInMSeconds = currentIntervalDurationInMSeconds;
    }

    public void setTotalNumberOfMeasurements(int totalNumberOfMeasurements) {
        this.totalNumberOfMeasurements = totalNumberOfMeasurements;
    }
}
