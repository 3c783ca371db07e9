/*
 * Keeps per-file historization metadata in Redis and reads sampling-group settings from it. Each
 * database file key has a hash holding FIRST_TIME_STAMP and INTERVAL, and a group hash holds its
 * period inside the JSON of its "_variants" field. All methods except setRedisClient use the
 * client it stores, so it has to be called first. Callback-style hget and hset calls are turned
 * into Vert.x futures through promises. Removal first lists the keys that match a pattern and then
 * deletes each of them.
 */
package com.se.iotbridge.historization;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Class that handles database actions.
 */
public class RrdTimeSeriesDbParameters implements ITimeSeriesDbParameters {

    /**
     * Error message that is thrown in case the sample group, from the JSON obtained from the database, can't be parsed.
     */
    public static final String ERROR_PARSE_SAMPLE_GROUP_DETAILS = "Can't parse the sampling group details";
    /**
     * Error message that is thrown in case the sample group can't be obtained from the database.
     */
    public static final String ERROR_GET_GROUP_FROM_DB = "Can't get the sampling group details from DB";
    /**
     * Name of the first time stamp that is updated in Redis.
     */
    public static final String FIRST_TIME_STAMP = "firstTimeStamp";
    /**
     * Name of the interval that is updated in Redis.
     */
    public static final String INTERVAL = "interval";
    /**
     * Logging error message in case the interval information for the rrg/rrd file can't be obtained.
     */
    public static final String FAILED_TO_GET_INTERVAL_INFORMATION_FOR_FILE = "Failed to get interval information for file {0}, the one minute group will be used instead";
    /**
     * Client for Redis.
     */
    private RedisDatabase redis;
    /**
     * Logger instance for RrdTimeSeriesDbParameters
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RrdTimeSeriesDbParameters.class);

    @Override
    public void setRedisClient(RedisDatabase redisClient) {
        this.redis = redisClient;
    }

    /**
     * Completes with elements.period.value from the JSON in field "_variants" of the group hash.
     * For example, {"elements":{"period":{"value":60}}} yields 60. If the field is missing, it
     * fails with ERROR_GET_GROUP_FROM_DB. If any level of the JSON is missing, it fails with
     * ERROR_PARSE_SAMPLE_GROUP_DETAILS.
     */
    @Override
    public Future<Integer> getGroupPeriod(String groupName) {
        Promise<Integer> pr = Promise.promise();
        LOGGER.debug("get Group Period " + groupName);
        redis.hget(groupName, "_variants", resultVariants -> {
            if (resultVariants != null) {
                JsonObject resultsVariantsJson = new JsonObject(resultVariants);
                Integer interval = null;
                JsonObject elementsTagJsonObject = null;
                JsonObject periodTagJsonObject = null;
                if (resultsVariantsJson != null) {
                    elementsTagJsonObject = resultsVariantsJson.getJsonObject("elements");
                    if (null != elementsTagJsonObject) {
                        periodTagJsonObject = elementsTagJsonObject.getJsonObject("period");
                        // A period object without a "value" entry gives null here, which sends
                        // control to the failure branch below.
                        interval = getInterval(periodTagJsonObject);
                    }
                }
                // This single check makes sure the promise never completes with a null interval.
                if (resultsVariantsJson == null || elementsTagJsonObject == null || periodTagJsonObject == null || interval == null) {
                    LOGGER.error(ERROR_PARSE_SAMPLE_GROUP_DETAILS);
                    pr.fail(ERROR_PARSE_SAMPLE_GROUP_DETAILS);
                    return;
                }
                pr.complete(interval);
            } else {
                LOGGER.error(ERROR_GET_GROUP_FROM_DB);
                pr.fail(ERROR_GET_GROUP_FROM_DB);
            }
        });
        return pr.future();
    }

    /**
     * Returns null when the period object is absent or getInteger finds no "value" key.
     */
    private static Integer getInterval(JsonObject periodTagJsonObject) {
        if (null != periodTagJsonObject) {
            return periodTagJsonObject.getInteger("value");
        }
        return null;
    }

    /**
     * A missing hash field completes with 0 instead of failing. Callers therefore read 0 as "no
     * timestamp stored".
     */
    private Future<Long> getDbFileTimestampFromRedis(String path, String keyName) {
        Promise<Long> pr = Promise.promise();
        redis.nativeHget(path, keyName, result -> {
            long firstTimeStamp = 0;
            if(result != null) {
                firstTimeStamp = Long.parseLong(result);
            }
            pr.tryComplete(firstTimeStamp);
        });
        return pr.future();
    }

    /**
     * Same pattern as the timestamp lookup, but parsed as an int. Here 0 means "unknown", and
     * getInterval replaces it.
     */
    private Future<Integer> getDbFileIntervalFromRedis(String path, String keyName) {
        Promise<Integer> pr = Promise.promise();
        redis.nativeHget(path, keyName, result -> {
            int interval = 0;
            if(result != null) {
                interval = Integer.parseInt(result);
            }
            pr.tryComplete(interval);
        });
        return pr.future();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Long> getStartTimeStamp(String filePath) {
        return getDbFileTimestampFromRedis(filePath, FIRST_TIME_STAMP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Integer> getInterval(String filePath) {
        // When the interval is stored as 0 or is missing, the result falls back to
        // DataSamplingPeriod.ONE_MINUTE in seconds and an error is logged. Callers thus receive
        // the one-minute group's period rather than 0.
        return getDbFileIntervalFromRedis(filePath, INTERVAL)
                .compose(obtainedInterval -> {
                    if(0 == obtainedInterval) {
                        LOGGER.error(FAILED_TO_GET_INTERVAL_INFORMATION_FOR_FILE, filePath);
                        return Future.succeededFuture(DataSamplingPeriod.ONE_MINUTE.getSeconds());
                    }
                    return Future.succeededFuture(obtainedInterval);
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Void> updateFirstTimeStamp(String elementName, Long timeStamp, Integer interval) {
        // The two fields are written in order on the same hash key. INTERVAL is written only after
        // the FIRST_TIME_STAMP write reports success, and a failed timestamp write fails the
        // promise without touching the interval.
        Promise<Void> pr = Promise.promise();
        redis.nativeHset(elementName, FIRST_TIME_STAMP, timeStamp.toString(), result -> {
            if(result){
                redis.nativeHset(elementName, INTERVAL, interval.toString(), intervalResult -> {
                if(intervalResult){
                    pr.tryComplete();
                }else {
                    pr.tryFail("Failed to update the interval");
                }
            });
                pr.tryComplete();
            }else {
                pr.tryFail("Failed to update the first timestamp");
            }
        });
        return pr.future();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Void> removeDBTimeStampForElement(String elementName) {
        // The key is the cache path returned for false with the element name appended directly, so
        // the name has to match the stored key suffix exactly. It is used as a KEYS pattern, so
        // glob characters in the name would match more keys.
        String sanitizedId = FileSystemUtils.getCachePath(false) + elementName;
        return removeKeyFromDB(sanitizedId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Future<Void> removeDBTimeStampForDevice(String deviceIdPrefix) {
        // The trailing "*" turns this into a glob that matches every key starting with the device
        // prefix. For example, prefix "abc" matches all keys beginning with the cache path
        // followed by "abc".
        String sanitizedId = FileSystemUtils.getCachePath(false) + deviceIdPrefix + "*";
        return removeKeyFromDB(sanitizedId);
    }

    /**
     * Method that deletes all keys matching the given pattern from the database.
     * @param sanitizedId Sanitized id or key pattern.
     * @return Future notification on completion of the removal from the database.
     */
    private Future<Void> removeKeyFromDB(String sanitizedId) {
        // When no key matches, the future succeeds at once with no deletes issued.
        return redis.keys(sanitizedId)
            .compose(returnVal -> {
                    if (returnVal.isEmpty())
                        return Future.succeededFuture();
                    List<Future> futureList = returnVal.stream()
                            .map(key -> redis.delKey(key))
                            .collect(Collectors.toList());
                    // join waits for every deletion to finish, even after one has failed. If any
                    // delete fails, the failure is logged and the returned future fails. The
                    // per-key boolean results are discarded by mapping to Void.
                    return CompositeFuture.join(futureList)
                            .onFailure(r -> LOGGER.error("Deleting orphan file keys in the Redis DB failed."))
                            .map(result -> (Void) null);
                });
    }
}
