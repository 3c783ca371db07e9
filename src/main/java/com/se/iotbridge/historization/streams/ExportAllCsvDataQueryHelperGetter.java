/*
 * Collects, for a list of measurement names, a map from each name to a JSON object of query
 * parameters by chaining two asynchronous database lookups per name: first timestamp, then
 * interval. The callbacks also lower the shared static fields minInterval and firstStartTime to
 * the smallest interval and earliest timestamp seen, which the getters expose once the returned
 * future completes. That future completes when every name has its interval and fails on the first
 * failed lookup; getChunkSize separately sizes export chunks by measurement count.
 */
package com.se.iotbridge.historization.streams;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.historization.TimeSeriesDataBase;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ExportAllCsvDataQueryHelperGetter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExportAllCsvDataQueryHelperGetter.class);

    /**
     * Starting ceiling of 44640; any smaller interval from the database replaces it.
     */
    static final int MIN_INTERVAL = 31 * 24 * 60;
    /**
     * Set once at class load to the current epoch milliseconds times 1000, far above any
     * epoch-second timestamp, so the first parsed timestamp replaces it.
     */
    static final long FIRST_START_TIME = Instant.now().toEpochMilli() * 1000;
    /**
     * Upper bound for the number of records per chunk.
     */
    static final int MAX_CHUNK_SIZE = 200;
    static final int ARBITRARY_MAX_MEASUREMENTS_IN_MAX_CHUNK = 2000;

    /**
     * Shared by every call: reset and lowered by getExportAllCsvDataQueryHelper, read through the
     * getters.
     */
    static int minInterval;
    static long firstStartTime;
    static int chunkSize;

    static {
        // Gives 50; only logged, since getChunkSize computes the size actually used.
        chunkSize = MAX_CHUNK_SIZE / 4;
    }

    private ExportAllCsvDataQueryHelperGetter() {
    }

    public static int getMinInterval() {
        return minInterval;
    }

    public static long getFirstStartTime() {
        return firstStartTime;
    }

    /**
     * Compute the number of records per iteration based on the number of measurements to fetch.
     *
     * @param numMeasurements the number of measurements to fetch
     * @return a number of records that can be used as chunk size
     */
    public static int getChunkSize(final int numMeasurements) {
        // Example: 1000 measurements give 2000 * 200 / 1000 = 400, capped to 200; 4000 give 100.
        // Zero measurements make the integer division throw ArithmeticException.
        final int chunkSize = (ARBITRARY_MAX_MEASUREMENTS_IN_MAX_CHUNK * MAX_CHUNK_SIZE) / numMeasurements;
        return chunkSize > MAX_CHUNK_SIZE ? MAX_CHUNK_SIZE : chunkSize;
    }

    static Future<Map<String, JsonObject>> getExportAllCsvDataQueryHelper(final TimeSeriesDataBase db,
                                                                           final String[] elementNames) {
        final Promise<Map<String, JsonObject>> pr = Promise.promise();

        final Map<String, JsonObject> results = new ConcurrentHashMap<>();

        // Reset first so this call's minimum and earliest start come from its own names, not a
        // previous export.
        minInterval = MIN_INTERVAL;
        firstStartTime = FIRST_START_TIME;
        final Map<Integer, Integer> intervalMap = new HashMap<>();
        // Counts successful interval lookups across callbacks that may finish in any order.
        final AtomicInteger currentIteration = new AtomicInteger(0);
        for (int i = 0; i < elementNames.length; i++) {
            final String elementName = elementNames[i];
            db.getFirstTimeStamp(elementName)
                    .onComplete(timeStampFromRedis -> {
                        if (timeStampFromRedis.succeeded()) {
                            final JsonObject queryParametersJson = new JsonObject();

                            // Parsed as epoch seconds, matching ofEpochSecond below.
                            final long t = Long.parseLong(timeStampFromRedis.result().toString());
                            firstStartTime = t < firstStartTime ? t : firstStartTime;

                            final String startTime = Instant
                                    .ofEpochSecond(Long.parseLong(timeStampFromRedis.result().toString()))
                                    .atZone(ZoneId.of("UTC")).toLocalDateTime()
                                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

                            queryParametersJson.put("start_date", startTime);

                            final String endTime = Instant
                                    .now()
                                    .truncatedTo(ChronoUnit.MINUTES)
                                    .atZone(ZoneId.of("UTC")).toLocalDateTime()
                                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

                            queryParametersJson.put("end_date", endTime);

                            queryParametersJson.put("measurement_id", elementName);

                            // Chained inside the timestamp callback, so computeInterval always
                            // receives the finished start, end and id.
                            db.getInterval(elementName)
                                    .onComplete(intervalFetchingIsDone -> computeInterval(elementNames,
                                            intervalFetchingIsDone, intervalMap, queryParametersJson, results,
                                                    elementName, currentIteration, pr));

                        }
                    })
                    .onFailure(failure -> {
                        LOGGER.error("Failed to get timestamp for element name {0}", failure, elementName);
                        // tryFail, since several names can fail or the promise may already be
                        // settled.
                        pr.tryFail("Failed to get timestamp for the RRD file");
                    });
        }
        // With an empty name array no callback runs and this future never completes.
        return pr.future();
    }

    private static void computeInterval(final String[] elementNames,
            final AsyncResult<Integer> intervalFetchingIsDone,
            final Map<Integer, Integer> intervalMap,
            final JsonObject queryParametersJson,
            final Map<String, JsonObject> results,
            final String elementName,
            final AtomicInteger currentIteration,
            final Promise<Map<String, JsonObject>> pr) {
        if (intervalFetchingIsDone.succeeded()) {
            final int itv = Integer.parseInt(intervalFetchingIsDone.result().toString());
            // Example: intervals 300, 60 and 3600 leave minInterval at 60 in any arrival order.
            minInterval = itv < minInterval ? itv : minInterval;

            intervalMap.put(itv, intervalMap.getOrDefault(itv, 0) + 1);

            queryParametersJson.put("interval", intervalFetchingIsDone.result().toString());

            results.put(elementName, queryParametersJson);

            // getAndIncrement returns the old count, so with three names the third success sees 2
            // and completes the promise.
            if (currentIteration.getAndIncrement() == elementNames.length - 1) {
                LOGGER.debug("[{0}][CSV Export] chunkSize : " + chunkSize, Thread.currentThread().getName());
                pr.tryComplete(results);
            }
        } else {
            LOGGER.error("Failed to get interval for element name {0}", intervalFetchingIsDone.cause(), elementName);
            pr.tryFail("failed to get interval for the RRD file");
        }
    }
}
