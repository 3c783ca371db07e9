package com.se.iotbridge.historization.jni;

import com.se.iotbridge.enummapper.NumericStringPairs;
import com.se.iotbridge.historization.enummapper.IEnumMapperSync;

import java.util.List;
import java.util.Map;

/**
 * Class to execute the C++ memory code in the Java layer.
 */
public class NativeTimeSeries implements IEnumMapperSync, INativeTimeSeries {

    /**
     * Name of the native library loaded by this class.
     */
    private static final String NATIVE_LIBRARY_NAME = "gxl.historization.jni.library";

    static {
        // Loading happens when the class is first initialized, so a missing library fails on first
        // use of NativeTimeSeries and not at each call.
        System.loadLibrary(NATIVE_LIBRARY_NAME);
    }

    /**
     * Creates the File pertaining to the particular delivery method with input as @param timeSeriesInputObject.
     * @param timeSeriesInputObject
     * @return characters allocated and reserved for particular delivery.
     */
    @Override
    public int creatTSDB(String[] timeSeriesInputObject) {
        // Plain delegation to the native method; the return value is passed through unchanged.
        return create(timeSeriesInputObject);
    }

    /**
     * Inserts the double type measurements into the delivery method entry with input as @param measurementItem.
     * @param measurementItem
     * @return status from TimeSeries Library
     */
    @Override
    public int insertIntoDB(String[] measurementItem) {
        // Plain delegation to the native method; the status code from the native library is
        // returned as is.
        return update(measurementItem);
    }


    /**
     * Gets the first time stamp value from the rrd file.
     * @param getFirstArray
     * @return long value for first timestamp
     */
    @Override
    public long getFirstTimeStampFromDB(String[] getFirstArray) {
        // Delegates to the native lookup; the array is passed to native code as given.
        return first(getFirstArray);
    }


    /**
     * Gets the last time stamp value from the rrd file.
     * @param getLastArray
     * @return long value for last timestamp
     */
    @Override
    public long getLastTimeStampFromDB(String[] getLastArray) {
        // Delegates to the native lookup; the array is passed to native code as given.
        return last(getLastArray);
    }

    /**
     * Fetch the stored in the time series data base for particular interval of just first value.
     * @param getFirstArray
     * @return double array from rrd file.
     */
    @Override
    public String[] fetchDBRecords(String[] getFirstArray) {
        // A sampling period of 0 is what separates this call from fetchAverage; both go to the
        // same native fetch.
        return fetch(getFirstArray, 0);
    }

    /**
     * Fetch the stored in the time series data base for particular interval.
     * The number of averaging happens with the passed samplingPeriod.
     * @param getFirstArray
     * @param samplingPeriod
     * @return double array from rrd file.
     */
    @Override
    public String[] fetchAverage(String[] getFirstArray, int samplingPeriod) {
        // Same native entry point as fetchDBRecords, with the caller's sampling period passed
        // through in place of 0.
        return fetch(getFirstArray, samplingPeriod);
    }

    /**
     * Returns a csv formatted data according to the values in @param columnNames@ for measurements in @param measurements@ from @param offsetStart@ to @param offsetEnd@ .
     * These measurements are aggregated according to a aggregate function defined in @param aggregateFunctions@.
     * @param measurements
     * @param colNames
     * @param aggregatefunctions
     * @param offsetStart
     * @param offsetEnd
     * @param granularyParameters
     * @return String
     */
    @Override
    public String fetchCsvRecords(List<List<String>> measurements, String[] colNames, String aggregatefunctions, long offsetStart, long offsetEnd, String[] granularyParameters) {
        // The native side takes String[][], so each inner list becomes its own array and order is
        // kept; for example [[a,b],[c]] becomes {{a,b},{c}}. A null inner list or a null
        // measurements list throws NullPointerException before the native call.
        String[][] finalData = measurements.stream().map(l-> l.stream().toArray(String[]::new)).toArray(String[][]::new);
        // Every other argument is passed to native code unchanged.
        return fetchCsv(finalData, colNames, aggregatefunctions, offsetStart, offsetEnd, granularyParameters);
    }

    /**
     * Loads the data into the c++ map with the (@param enumMap@).
     * @param enumMap
     */
    @Override
    public void loadEnumMapJNI(Map<String, NumericStringPairs> enumMap){
         // The Java map itself is handed to the native side, which reads its entries through JNI.
         loadEnumMap(enumMap);
    }

    /**
     * Updates the record to the c++ map with the given element id and values.
     * @param elementId
     * @param numericValue
     * @param holdingString
     */
    @Override
    public void updateRecordJNI(String elementId, double numericValue, String holdingString){
        // Plain delegation to the native update of the map entry for this element id.
        updateRecord(elementId, numericValue, holdingString);
    }

    /**
     * Deletes all entries in the C++ map for a device.
     * @param metaDataId Device id
     */
    @Override
    public void deleteEnumEntriesForADevice(String metaDataId){
        // Plain delegation to the native removal of every entry tied to this device id.
        deleteEntriesForDevice(metaDataId);
    }

    /**
     * Deletes all entries in the C++ map for a measurement.
     * @param measurementId Id of measurement.
     */
    @Override
    public void deleteEnumEntriesForAMeasurement(String measurementId){
        // Plain delegation to the native removal of every entry tied to this measurement id.
        deleteEntriesForMeasurement(measurementId);
    }

    /**
     * Migrates the round robin archives of the database at the given path and returns the native
     * result.
     */
    @Override
    public boolean databaseMigrationRRA(String databasePath) {
        // The boolean comes straight from native code, and callers treat false as a failed
        // migration.
        return migrateDatabase(databasePath);
    }

    /**
     * Creates the File pertaining to the particular delivery method with input as @param timeSeriesInputObject.
     *
     * @param timeSeriesInputObject
     * @return characters allocated and reserved for particular delivery.
     */
    private native int create(String[] timeSeriesInputObject);

    /**
     * Inserts the double type measurements into the delivery method entry with input as @param measurementItem.
     *
     * @param measurementItem
     * @return status from TimeSeries Library
     */
    private native int update(String[] measurementItem);


    /**
     * Gets the first time stamp value from the rrd file.
     * @param getFirstArray
     * @return long value for first timestamp
     */
    private native long first(String[] getFirstArray);


    /**
     * Gets the last time stamp value from the rrd file.
     * @param getLastArray
     * @return long value for last timestamp
     */
    private native long last(String[] getLastArray);

    /**
     * Fetch the stored in the time series data base for particular interval.
     * The number of averaging happens with the passed samplingPeriod.
     *
     * @param getFirstArray
     * @param samplingPeriod
     * @return double array from rrd file.
     */
    private native String[] fetch(String[] getFirstArray, int samplingPeriod);

    /**
     * Returns a csv formatted data according to the values in @param columnNames@ for measurements in @param measurements@ from @param offsetStart@ to @param offsetEnd.
     * These measurements are aggregated according to a aggregate function defined in @param aggregateFunctions@.
     * @param measurements
     * @param colNames
     * @param aggregatefunctions
     * @param offsetStart
     * @param offsetEnd
     * @param granularyParameters
     * @return String
     */
    private native String fetchCsv(String[][] measurements, String[] colNames, String aggregatefunctions, long offsetStart, long offsetEnd, String[] granularyParameters);

    /**
     * Load data into the underlying c++ hashmap.
     * @param enumMap
     */
    private native void loadEnumMap(Map<String, NumericStringPairs> enumMap);

    /**
     * Updates the data into the underlying c++ hashmap.
     * @param elementId
     * @param numericValue
     * @param holdingString
     */
    private native void updateRecord(String elementId, double numericValue, String holdingString);

    /**
     * Delete entry for the Metadataid.
     * @param metaDataId Device id.
     */
    private native void deleteEntriesForDevice(String metaDataId);

    /**
     * Delete all entries for the particular measurement Id.
     * @param measurementId Measurement id.
     */
    private native void deleteEntriesForMeasurement(String measurementId);

    /**
     * Native counterpart of databaseMigrationRRA.
     */
    private native boolean migrateDatabase(String databasePath);

}
