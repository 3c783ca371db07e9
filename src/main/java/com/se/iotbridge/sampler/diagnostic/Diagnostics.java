package com.se.iotbridge.sampler.diagnostic;

import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;
import com.se.iotbridge.utilities.TimeMachine;

import java.util.HashMap;
import java.util.Map;

public class Diagnostics {


    /**
     * A HashMap with no synchronisation; calls from more than one thread need outside locking.
     */
    private final Map<DataSamplingPeriod, DiagnosticsDetails> timeEnumDiagMap;


    public Diagnostics() {
        this.timeEnumDiagMap = new HashMap<>();
    }

    /**
     * Starts a new diagnostic interval for the provided time interval identifier.
     *
     * @param noOfMeasurements Total number of measurements that will be processed.
     * @param id               Sampling period identifying the interval.
     */
    public void start(int noOfMeasurements, DataSamplingPeriod id){

        // Get the already existing instance of the diagnostics of interval "Id" or create a new one.
        if(!(timeEnumDiagMap.containsKey(id))){
           
            // create a new currentDiagnosticsMeasurementObject.
            DiagnosticsMeasurementObject currentDiagnosticsMeasurementObject = new DiagnosticsMeasurementObject();
            // add total number of measurements.

            currentDiagnosticsMeasurementObject.setTotalNumberOfMeasurements(noOfMeasurements);
            // One timestamp feeds both the current object and the over-configuration object, so
            // their start times match exactly.
            long startTime = TimeMachine.now();

            // Set the start of the current interval as the current timestamp.
            currentDiagnosticsMeasurementObject.setStartTimeStamp(startTime);

            // create an empty lastDiagnosticsMeasurementObject.
            DiagnosticsMeasurementObject lastDiagnosticsMeasurementObject = new DiagnosticsMeasurementObject();

            // The interval duration is id.getPeriod(), in the same unit as DataSamplingPeriod.
            DiagnosticsOverConfigurationObject diagnosticsOverConfigurationObject =
                    new DiagnosticsOverConfigurationObject(noOfMeasurements,startTime, id.getPeriod());

            DiagnosticsDetails dInfo = new DiagnosticsDetails(currentDiagnosticsMeasurementObject,
                    lastDiagnosticsMeasurementObject,
                    diagnosticsOverConfigurationObject);

            // Map the diagnostics details to the provided DataSamplingPeriod identifier.
            timeEnumDiagMap.put(id, dInfo);

        }
        // if exists,
        else {
            DiagnosticsMeasurementObject dMeasurementObject =
                    timeEnumDiagMap.get(id).getCurrentDiagnosticsMeasurementObject();

            // reset() also zeroes the total, so the total must be set again after it.
            dMeasurementObject.reset();
            // Get the number of measurements that will be processed for the upcoming interval.
            dMeasurementObject.setTotalNumberOfMeasurements(noOfMeasurements);
            // Set the start of the current interval as the current timestamp.
            dMeasurementObject.setStartTimeStamp(TimeMachine.now());


            DiagnosticsOverConfigurationObject dOverConfigObject =
                    timeEnumDiagMap.get(id).getDiagnosticsOverConfigurationObject();
            // Same order as above: reset first, then restore the total, duration and start time.
            dOverConfigObject.reset();
            dOverConfigObject.setTotalNumberOfMeasurements(noOfMeasurements);
            dOverConfigObject.setCurrentIntervalDurationInMSeconds(id.getPeriod());
            dOverConfigObject.setOverConfigurationIntervalStartTime(TimeMachine.now());
        }

    }


    /**
     * Returns null for a period that start() has not yet registered.
     */
    public DiagnosticsMeasurementObject getCurrentDiagnosticsMeasurementObject(DataSamplingPeriod id)  {

        return (timeEnumDiagMap.containsKey(id)) ?
                timeEnumDiagMap.get(id).getCurrentDiagnosticsMeasurementObject() : null;
    }

    public DiagnosticsOverConfigurationObject getCurrentOverConfigurationDiagnosticsMeasurementObject(DataSamplingPeriod id)  {

        return (timeEnumDiagMap.containsKey(id)) ?
                timeEnumDiagMap.get(id).getDiagnosticsOverConfigurationObject() : null;
    }

    public DiagnosticsMeasurementObject getLastDiagnosticsMeasurementObject(DataSamplingPeriod id)  {

        return (timeEnumDiagMap.containsKey(id)) ?
                timeEnumDiagMap.get(id).getLastDiagnosticsMeasurementObject() : null ;
    }


    /**
     * Does nothing for an unknown period; otherwise the current object is archived as a copy
     * before it is reset.
     */
    public void finishCurrentInterval(DataSamplingPeriod id){

        // If it exists.
        if(timeEnumDiagMap.containsKey(id)){

            // Set the timestamp of the current DiagnosticsMeasurementObject.
            timeEnumDiagMap.get(id).getCurrentDiagnosticsMeasurementObject().setEndTimeStamp(TimeMachine.now());

            // Reset the last successful measurements objects.
            timeEnumDiagMap.get(id).getLastDiagnosticsMeasurementObject().reset();

            // Set the timeObject of the last successful measurements as the timeObject of the current successful measurements object.
            timeEnumDiagMap.get(id).setLastDiagnosticsMeasurementObject(
                    new DiagnosticsMeasurementObject(timeEnumDiagMap.get(id).getCurrentDiagnosticsMeasurementObject()));

            // Reset the values of the current object for the next interval.
            timeEnumDiagMap.get(id).getCurrentDiagnosticsMeasurementObject().reset();
            // reset over configuration diagnostics measurement objects
            timeEnumDiagMap.get(id).getDiagnosticsOverConfigurationObject().reset();

            // This reset repeats the one just above; either one alone leaves the object in the
            // same state.
            DiagnosticsOverConfigurationObject dOverConfigObject = timeEnumDiagMap.get(id).getDiagnosticsOverConfigurationObject();
            dOverConfigObject.reset();

        }

    }


    /**
     * Returns the live map, so callers can change it directly.
     */
    public Map<DataSamplingPeriod, DiagnosticsDetails> getTimeEnumDiagMap() {
        return timeEnumDiagMap;
    }


    public boolean hasInterval(DataSamplingPeriod timeSlot) {
        return timeEnumDiagMap.containsKey(timeSlot);
    }

    public void resetLastDiagnosticsObject(DataSamplingPeriod timeSlot) {
        DiagnosticsMeasurementObject dgO = getLastDiagnosticsMeasurementObject(timeSlot);
        if(dgO != null) {
            dgO.reset();
        }
    }

    public void incrementGoodMeasurements(DataSamplingPeriod timeSlot) {

        DiagnosticsMeasurementObject diagnosticsMeasurementObject = getCurrentDiagnosticsMeasurementObject(timeSlot);
        if(diagnosticsMeasurementObject != null) {
            diagnosticsMeasurementObject.incrementGoodMeasurementsCount();
        }
    }

    public void incrementBadMeasurements(DataSamplingPeriod timeSlot) {
        DiagnosticsMeasurementObject diagnosticsMeasurementObject = getCurrentDiagnosticsMeasurementObject(timeSlot);
        if(diagnosticsMeasurementObject != null) {
            diagnosticsMeasurementObject.incrementBadMeasurementsCount();
        }
    }

    /**
     * The redis argument is not used in this method.
     */
    public void updateCurrentDiagnostics(DataSamplingPeriod timeSlot, String groupId, RedisDatabase redis) {
        DiagnosticsMeasurementObject diagnosticsMeasurementObject = getCurrentDiagnosticsMeasurementObject(timeSlot);
        if(diagnosticsMeasurementObject != null) {
            diagnosticsMeasurementObject.incrementCurrentProcessedRecordsNumber();
        }


        DiagnosticsOverConfigurationObject diagnosticsOverConfigurationObject =
                getCurrentOverConfigurationDiagnosticsMeasurementObject(timeSlot);
        if(diagnosticsOverConfigurationObject != null) {
            diagnosticsOverConfigurationObject
                    .updateOverConfigurationStatistics(TimeMachine.now(), groupId);
        }
    }

    /**
     * False for an unknown period. A registered period with a total of zero counts as done before
     * any record arrives.
     */
    public boolean isProcessed(DataSamplingPeriod timeSlot) {
        boolean isProcessed = false;
        DiagnosticsMeasurementObject diagnosticsMeasurementObject = getCurrentDiagnosticsMeasurementObject(timeSlot);
        if(diagnosticsMeasurementObject != null) {
            isProcessed = diagnosticsMeasurementObject.processingIsDone();
        }
        return isProcessed;
    }
}
