package com.se.iotbridge.databuffer.interfaces;

import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.publisher.measure.MeasurementPoint;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;

import io.vertx.core.Future;

import java.util.Iterator;
import java.util.List;

/**
 * Dequeue API.
 *
 */
public interface DequeueApi {

    /**
     * Read the storage data into iterator of StorageMeasurementObject elements.
     *
     * @param chunkSize maximum chunk size.
     * @param setting RedisPublisherSettings object
     * @return async result with iterator of entries.
     */
    Future<Iterator<StorageMeasurementObject>> getStorageMeasurementObjectIterator(int chunkSize,
                                                                                   RedisPublisherSettings setting);

    /**
     * Set the timestamp of the last published record.
     *
     * @param lastPublicationTimestamp last record time stamp.
     * @return void future.
     */
    Future<Void> setLastPublicationTimestamp(Long lastPublicationTimestamp);

    /**
     * Get the timestamp of the last published record.
     *
     * @return get last record time stamp.
     */
    long getLastPublicationTimestamp();

    /**
     * Return first initial measurement record time stamp.
     *
     * @return initial measurement timestamp.
     */
    long getInitialMeasurementRecordTimeStamp();

    /**
     * Has More data.
     *
     * @return a future of an inidication whether rrd files has data or not.
     */
    Future<Boolean> hasMoreData();

    /**
     * reset deque data.
     */
    void resetDequeueData();

    /**
     * Return the data at the specified measurement.
     *
     * @param elementId element id
     * @param startTime from start time
     * @param endTime to end time
     * @param reverse whether to proceed from end time or start
     * @return a list of measurement points
     */
    Future<List<MeasurementPoint>> getData(String elementId, long startTime, long endTime, boolean reverse);

    /**
     * Return the first timestamp of the data at the device with the specific elementId.
     *
     * @param elementId measurement ID:  deviceId + measurementId
     * @return a future of the first timestamp
     */
    Future<Long> getFirstTimeStamp(String elementId);
}
