package com.se.iotbridge.historization.jni;

import java.util.List;

/**
 * Wrapper interface for High Speed JNI call interface class.
 */
public interface INativeTimeSeries {

    /**
     * Creates the File pertaining to the particular delivery method with input as @param timeSeriesInputObject.
     *
     * @param timeSeriesInputObject
     * @return characters allocated and reserved for particular delivery.
     */
    int creatTSDB(String[] timeSeriesInputObject);

    /**
     * Inserts the double type measurements into the delivery method entry with input as @param measurementItem.
     *
     * @param measurementItem
     * @return status from TimeSeries Library
     */
    int insertIntoDB(String[] measurementItem);


    /**
     * Gets the first time stamp value from the rrd file.
     * @param getFirstArray
     * @return long value for first timestamp
     */
    long getFirstTimeStampFromDB(String[] getFirstArray);


    /**
     * Gets the last time stamp value from the rrd file.
     * @param getLastArray
     * @return long value for last timestamp
     */
    long getLastTimeStampFromDB(String[] getLastArray);


    /**
     * Fetch the stored in the time series data base for particular interval of just first value.
     * @param getFirstArray
     * @return double array from rrd file.
     */
    String[] fetchDBRecords(String[] getFirstArray);

    /**
     * Fetch the stored in the time series data base for particular interval.
     * The number of averaging happens with the passed samplingPeriod.
     *
     * @param getFirstArray
     * @param samplingPeriod
     * @return double array from rrd file.
     */
    String[] fetchAverage(String[] getFirstArray, int samplingPeriod);

    /**
     * Returns a csv formatted data, in a string, according to the values in @param columnNames@ for measurements in @param measurements@ from @param offsetStart@ to @param offsetEnd@ .
     * These measurements are aggregated according to a aggregate function defined in @param aggregateFunctions@.
     *
     * @param measurements
     * @param colNames
     * @param aggregatefunctions
     * @param offsetStart
     * @param offsetEnd
     * @param granularyParameters
     * @return String
     */
    String fetchCsvRecords(List<List<String>> measurements, String[] colNames, String aggregatefunctions, long offsetStart, long offsetEnd, String[] granularyParameters);

    /**
     * Migrates the round robin archives of the database at the given path.
     *
     * @param databasePath
     * @return boolean
     */
    boolean databaseMigrationRRA(String databasePath);
}
