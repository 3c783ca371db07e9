package com.se.iotbridge.historization.metadata;

import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.Future;

/**
 * Interface with method to access parameters of data storage like
 * first time stamp from database,
 * last time stamp from database,
 * first time stamp from storage,
 * interval between monitors,
 * etc..
 */
public interface ITimeSeriesMeasurementStorageInfo {

    /**
     * Gets the first time stamp value from the rrd file.
     * @param elementId element id of the data in tsdb's data base.
     * @return long value of the first timestamp
     */
    Future<Long> getFirstTimeStampFromDB(String elementId);

    /**
     * Gets the last time stamp value from the rrd file.
     * @param measurementId Id for particular measurement.
     * @return long value of the last timestamp
     */
    Future<Long> getLastTimestampFromDB(String measurementId);

    /**
     * Get the first measurement ever recoded for a device after particular time.
     * @param now time used for getting min of measurements.
     * @return first time stamp.
     */
    Future<Long> getFirstTimeStamp(String now);

    /**
     * Gets interval info for the particular measurement.
     * @param elementId Id of particular element.
     * @return interval of the element.
     */
    Future<Integer> getInterval(String elementId);

    /**
     * Gets File path.
     * @param measurement Measurement id.
     * @return path of the rrd file for the measurement in the cache directory.
     */
    static String getFilePath(String measurement) {
        // The path is the cache directory followed by the sanitized id and ".rrd", and it is built
        // by plain concatenation, so getCachePath(false) must end with a separator. Other code
        // adds ".new" to this path to name the migration copy.
        return FileSystemUtils.getCachePath(false) + ForumServiceUtility.sanitizeForumId(measurement) + ".rrd";
    }
}
