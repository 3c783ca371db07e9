/*
 * Writes each sample at its timestamp rounded down to the sampling interval and, before that,
 * checks whether the previous slot was filled. The per-measurement cache of the last written slot
 * lets that check skip a database read when the previous slot was written by this class; otherwise
 * the last value of the previous slot is fetched through IAggregateFetch, and a value containing
 * "nan" causes a NaN to be written there. The remove methods drop cache entries so later samples
 * for those measurements go back to the database check.
 */
package com.se.iotbridge.historization.storage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.historization.common.DeviceId;
import com.se.iotbridge.historization.common.MeasurementId;
import com.se.iotbridge.historization.jni.INativeTimeSeries;
import com.se.iotbridge.historization.storage.dto.InsertDTO;
import com.se.iotbridge.historization.storage.dto.InsertException;
import com.se.iotbridge.sampler.model.DataSamplingElement;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Inserts samples aligned to the sampling interval and fills a missing previous sample with NaN (heartBeat)
 */
public class HeartBeat {
    private final static Logger LOGGER = LoggerFactory.getLogger(HeartBeat.class);
    public final static int FILE_NOT_EXIT_ERROR_CODE = -2;
    
    /**
     * Keyed by the raw forum id, valued by the last rounded timestamp in seconds written for it.
     */
    private final Map<String, String> lastLoggedDateTimeCache = new ConcurrentHashMap<>();
    
    private final Vertx vertx;
    private final RRDParametersHelper iParametersHelper;
    private final INativeTimeSeries iNativeTimeSeries;
    private final IAggregateFetch iAggregateFetch;

    private final AtomicLong heartbeatCounter = new AtomicLong(0);

    public HeartBeat(final Vertx vertx, 
                     final RRDParametersHelper iParametersHelper, 
                     final INativeTimeSeries iNativeTimeSeries,
                     final IAggregateFetch iAggregateFetch) {
        this.vertx = vertx;
        this.iParametersHelper = iParametersHelper;
        this.iNativeTimeSeries = iNativeTimeSeries;
        this.iAggregateFetch = iAggregateFetch;
    }

    public Future<Void> heartbeatCheck(final DataSamplingElement element, final InsertDTO insertDTO) {
        // The period is divided by 1000, so 60000 gives 60; a period below 1000 gives 0, and the
        // modulo in insertInSamplingInterval then throws ArithmeticException.
        final int samplingInterval = element.getTimeSlot().getPeriod() / 1000;
        return vertx.executeBlocking(updateReturn -> insertInSamplingInterval(element, insertDTO, samplingInterval, updateReturn));
    }

    protected void insertInSamplingInterval(final DataSamplingElement element, final InsertDTO insertDTO, final int samplingInterval, final Promise<Void> updateReturn){
        // The stored timestamp is multiplied by 60 and rounded down: 1000 gives 60000, and with
        // interval 900 the remainder 600 is removed, giving 59400.
        long timeStampInSeconds = insertDTO.getTimeStamp() * 60L;
        final long remainder = timeStampInSeconds % samplingInterval;
        timeStampInSeconds-=remainder;
        LOGGER.trace("timeStampInSeconds: {0}, timeStampInSeconds rounded: {1}", timeStampInSeconds+remainder, timeStampInSeconds);
        int handleHeartBeat = handleHeartBeat(samplingInterval, timeStampInSeconds, element.getForumID());
        // A missing database file fails the insert with DB_FILE_NOT_EXIST and the returned code;
        // nothing is written.
        if (handleHeartBeat != 0) {
            updateReturn.tryFail(new InsertException(InsertException.InsertFailureType.DB_FILE_NOT_EXIST, handleHeartBeat));
            return;
        }

        final String newTimestamp = String.valueOf(timeStampInSeconds);
        final String[] parameters = iParametersHelper.getUpdateParameters(ForumServiceUtility.sanitizeForumId(element.getForumID()), String.valueOf(insertDTO.getValue()), newTimestamp);
        LOGGER.trace("inserting into db : {0}", Arrays.toString(parameters));
        final int updateReturnCode = iNativeTimeSeries.insertIntoDB(parameters);
        LOGGER.trace("insert into db : {0}", updateReturnCode);
        if (updateReturnCode == 0) {
            // The cache is updated only after a successful insert, so the next sample one interval
            // later skips the fetch.
            lastLoggedDateTimeCache.put(element.getForumID(), newTimestamp);
            updateReturn.tryComplete();
        } else {
            updateReturn.tryFail(new InsertException(InsertException.InsertFailureType.DB_UPDATE_FAIL, updateReturnCode));
        }
    }

    public void remove(final MeasurementId measurementId) {
        lastLoggedDateTimeCache.remove(measurementId.getMeasurementForumId());
    }
    
    public void remove(final DeviceId deviceId) {
        // Removes every key that starts with the device short id, not only exact matches.
        lastLoggedDateTimeCache.keySet().removeIf(key -> key.startsWith(deviceId.getDeviceShortId()));
    }
    
    /**
     * With timestamp 59400 and interval 900, the previous slot is 58500 and the one before it
     * 57600. A cache hit on 58500 skips everything; a missing entry never matches, so the first
     * sample always fetches. Null records return -2; empty records write nothing. The NaN insert's
     * return code is ignored and 0 is returned.
     */
    protected int handleHeartBeat(final int samplingInterval, final long timeStamp, final String element) {
        Long prevTimeEpoch = (timeStamp - samplingInterval);
        Long prePrevTimeEpoch = prevTimeEpoch - samplingInterval;

        String previousTimestamp = String.valueOf(prevTimeEpoch);
        String penultimateTimestamp = String.valueOf(prePrevTimeEpoch);

        if (!lastLoggedDateTimeCache.getOrDefault(element, "").equals(previousTimestamp)) {

            String[] records = iAggregateFetch.fetchDBRecordsForAnAggregationFunction(penultimateTimestamp, previousTimestamp, String.valueOf(samplingInterval), element, AggregationFunctions.LAST, samplingInterval);

            if (records == null) {
                LOGGER.error("Database file not existing for {0}", element);
                return FILE_NOT_EXIT_ERROR_CODE;
            }

            // inserting NaN in case of data-loss
            if (records.length != 0 && records[0].contains("nan")) {
                String[] parameters = iParametersHelper.getUpdateParameters(ForumServiceUtility.sanitizeForumId(element), "NaN", previousTimestamp);
                LOGGER.debug("DATA-LOSS: missing samples for: {0} at time: {1} total count: {2}", element, timeStamp, heartbeatCounter.getAndIncrement());
                iNativeTimeSeries.insertIntoDB(parameters);
            }
        }
        return 0;
    }
}
