/*
 * Stores measurement time series in per-measurement RRD files through a native library: it creates
 * a file on first insert, inserts through a HeartBeat, fetches aggregated records and deletes
 * files for a measurement or a whole device. rrdCreationMap caches one creation promise per
 * measurement so that concurrent inserts share a single creation, and rrdMigrationMap keeps the
 * previous finished promise so that a re-creation can be rolled back. Native creation runs on a
 * Vert.x worker, is handed to a single-thread executor and is bounded by a 20-second wait.
 * Deletion paths fail pending creation promises and clear cache, heartbeat and stored-timestamp
 * entries after the files go.
 */
package com.se.iotbridge.historization.storage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.historization.ITimeSeriesDbParameters;
import com.se.iotbridge.historization.common.DeviceId;
import com.se.iotbridge.historization.common.MeasurementId;
import com.se.iotbridge.historization.filesystem.IFileSystemInterface;
import com.se.iotbridge.historization.jni.INativeTimeSeries;
import com.se.iotbridge.historization.metadata.ITimeSeriesMeasurementStorageInfo;
import com.se.iotbridge.historization.storage.dto.ClearRequestDTO;
import com.se.iotbridge.historization.storage.dto.ClearResultDTO;
import com.se.iotbridge.historization.storage.dto.CreateDTO;
import com.se.iotbridge.historization.storage.dto.CreateException;
import com.se.iotbridge.historization.storage.dto.CreationResultDTO;
import com.se.iotbridge.historization.storage.dto.DeleteDTO;
import com.se.iotbridge.historization.storage.dto.DeleteException;
import com.se.iotbridge.historization.storage.dto.FetchDTO;
import com.se.iotbridge.historization.storage.dto.FetchException;
import com.se.iotbridge.historization.storage.dto.FetchResultDTO;
import com.se.iotbridge.historization.storage.dto.InsertDTO;
import com.se.iotbridge.historization.storage.dto.InsertException;
import com.se.iotbridge.historization.storage.dto.InsertResultDTO;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The two promise maps are keyed by the raw measurement forum id, while the file paths built from
 * them go through sanitizeForumId.
 */
public class RRDTimeSeriesStorage implements IAggregateFetch, ITimeSeriesStorage {

    /**
     * Added as multiples of the sampling interval to the aligned start time, so with a 60 s
     * interval the first timestamp is pushed 120 s later.
     */
    public static final int RRD_SAFETY_FACTOR = 2;
    /**
     * Each {1} quantifier means exactly once, and the trailing group requires the name to end in
     * ".rrd"; the literal tokens are the same text as SEARCH_PROTOCOL and SEARCH_DEVICE_NUMBER.
     */
    public static final String RRD_FILE_DELETION_REGEX = "--PROTOCOL_--DEVICE_NUMBER_{1}(.*)(\\.rrd){1}";
    public static final String SEARCH_PROTOCOL = "--PROTOCOL";
    public static final String SEARCH_DEVICE_NUMBER = "--DEVICE_NUMBER";

    // Dirty tip to handle correctly RRD timeseries db
    // For on going creation, we put the db Promise inside the map
    private final Map<String, Promise<CreationResultDTO>> rrdCreationMap = new ConcurrentHashMap<>();
    // Previous completed creation promises, kept so that a creation can be rolled back
    private final Map<String, Promise<CreationResultDTO>> rrdMigrationMap = new ConcurrentHashMap<>();
    private final static Logger LOGGER = LoggerFactory.getLogger(RRDTimeSeriesStorage.class);
    private final ITimeSeriesDbParameters tsdbParameters;
    private final RRDParametersHelper iParametersHelper;
    private final INativeTimeSeries iNativeTimeSeries;
    private final IFileSystemInterface iFileSystemInterface;
    private final Vertx vertx;
    private final HeartBeat heartBeat;
    /**
     * Milliseconds, so blockingDatabaseCreation waits at most 20 seconds for a native creation,
     * whether or not it is a migration.
     */
    private static final int MIGRATION_TIMEOUT = 20000;
    /**
     * One thread runs every native creation in submit order; a task still running after its wait
     * timed out keeps that thread busy and delays the creations queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * HeartBeat gets this instance as well as the shared parameters helper and native library.
     */
    public RRDTimeSeriesStorage(Vertx vertx, INativeTimeSeries nativeTimeSeries, IFileSystemInterface iFileSystemInterface, ITimeSeriesDbParameters timeSeriesDbParameters) {
        this.vertx = vertx;
        this.iNativeTimeSeries = nativeTimeSeries;
        this.iFileSystemInterface = iFileSystemInterface;
        this.tsdbParameters = timeSeriesDbParameters;
        this.iParametersHelper = new RRDParametersHelper(tsdbParameters);
        this.heartBeat = new HeartBeat(vertx, iParametersHelper, iNativeTimeSeries, this);
    }

    /**
     * Returns the pending future if a creation for the same measurement is still running, so
     * duplicate requests do not start a second native creation. A null measurement name fails at
     * once. Otherwise the new promise is registered, and it is completed later by databaseCreation
     * or failed if the group period lookup fails.
     */
    @Override
    public Future<CreationResultDTO> createTimeSeriesDB(CreateDTO createDTO, boolean needsMigration) {
        Promise<CreationResultDTO> dBCreationPromise = Promise.promise();

        if (createDTO.getMeasurementName() == null) {
            return Future.failedFuture(new CreateException(CreateException.CreationFailureType.NULL_MEASUREMENT_PARAMETER));
        }

        // A finished entry is not reused here: it moves to rrdMigrationMap so
        // rollbackDatabaseCreationMap can put it back if this new creation is abandoned.
        if (rrdCreationMap.containsKey(createDTO.getMeasurementName())) {
            Promise<CreationResultDTO> promise = rrdCreationMap.get(createDTO.getMeasurementName());
            if (!promise.future().isComplete()) {
                return promise.future();
            } else {
                // Previous creation is already complete: keep its promise so it can be rolled back
                rrdMigrationMap.put(createDTO.getMeasurementName(), promise);
                rrdCreationMap.remove(createDTO.getMeasurementName());
            }
        }

        // Registered before any asynchronous step, so an insert arriving meanwhile picks up this
        // promise from checkExistingDBFileAndCreateDBIfDoesNotExist instead of creating again.
        rrdCreationMap.put(createDTO.getMeasurementName(), dBCreationPromise);

        //Normal creation case: to avoid keeping an old database for the new parameters, we first delete it
        if (!needsMigration) {
            // The deletion is not awaited: creation continues in parallel, and its outcome is only
            // logged.
            String rrdFileName = ITimeSeriesMeasurementStorageInfo.getFilePath(createDTO.getMeasurementName());
            LOGGER.debug("Try to remove potential existing database {0} before creating new one", rrdFileName);
            iFileSystemInterface.deleteFile(rrdFileName).onSuccess(
                    success -> {
                        if (success.equals(Boolean.TRUE)) {
                            LOGGER.debug("Successfully clean database file {0} before creating new one", rrdFileName);
                        } else {
                            LOGGER.debug("No database file to delete for {0}", rrdFileName);
                        }
                    }
            ).onFailure(failure -> LOGGER.error("Fail to delete database file {0}", failure, rrdFileName));
        }

        // The compose step returns an empty success, so the promise is settled by
        // databaseCreation; only a failed period lookup, or an exception thrown inside
        // databaseCreation, reaches onFailure.
        tsdbParameters.getGroupPeriod(createDTO.getGroupName()).compose(
                intervalResultInSeconds -> {
                    databaseCreation(createDTO, needsMigration, dBCreationPromise, intervalResultInSeconds);
                    return Future.succeededFuture();
                }
        ).onFailure(fail -> {
            LOGGER.error("Failed to create database", fail);
            // tryFail is used because the promise may already have been settled by the creation
            // path.
            dBCreationPromise.tryFail("Failed to create database");
        });
        return dBCreationPromise.future();
    }

    /**
     * Creates the RRD database once the group period is known
     */
    private void databaseCreation(CreateDTO createDTO, boolean needsMigration, Promise<CreationResultDTO> dBCreationPromise, Integer intervalResultInSeconds) {
        // The sanitized name is what the creation arguments and the timestamp file path are built
        // from.
        String element = ForumServiceUtility.sanitizeForumId(createDTO.getMeasurementName());
        JsonObject dbParameter = RRDParametersHelper.DB_CREATION_STATIC_PARAMETERS;
        String[] argumentsArray = iParametersHelper.getDBCreationParameters(dbParameter, element, intervalResultInSeconds, String.valueOf((createDTO.getCreationTime())),
                needsMigration);
        long dbStartTime = 0;
        try {
            // For example, if getStartTime returns "1000" and the interval is 60, the start
            // becomes 1000 + 2 * 60 = 1120; the long cast makes the product a long multiplication.
            dbStartTime = Long.parseLong(RRDParametersHelper.getStartTime(String.valueOf(createDTO.getCreationTime()), intervalResultInSeconds)) +
                    ((long) RRD_SAFETY_FACTOR * intervalResultInSeconds);
        } catch (NumberFormatException e) {
            // Execution goes on after this: the native creation still runs with a start of 0, and
            // its later tryComplete has no effect on the already failed promise.
            dBCreationPromise.tryFail("Failed to parse DB creation timestamp ");
        }
        
        // A lambda can only capture an effectively final copy of the reassigned start time.
        long finalDbStartTime = dbStartTime;
        // Keeps the blocking native call and the timed wait off the event loop thread.
        vertx.executeBlocking( fut -> blockingDatabaseCreation(createDTO, dBCreationPromise, intervalResultInSeconds, argumentsArray, finalDbStartTime));
    }

    /**
     * Return code 0 means a new file was created, and its first timestamp is recorded before
     * completing with true. Code 1 means a file with the same sampling period already exists,
     * which completes with false. Any other code fails the promise.
     */
    private void blockingDatabaseCreation(CreateDTO createDTO, Promise<CreationResultDTO> dBCreationPromise,
            Integer intervalResultInSeconds, String[] argumentsArray, long finalDbStartTime) {
        java.util.concurrent.Future<?> future =
                executor.submit(() -> {
                    int creationReturnCode = iNativeTimeSeries.creatTSDB(argumentsArray);
                    if (creationReturnCode == 0) {
                        // Completion waits for updateFirstTimeStamp but uses onComplete, so the
                        // promise succeeds even if recording the timestamp fails.
                        tsdbParameters.updateFirstTimeStamp(ITimeSeriesMeasurementStorageInfo.getFilePath(ForumServiceUtility.sanitizeForumId(createDTO.getMeasurementName())),
                                finalDbStartTime, intervalResultInSeconds).onComplete(completed -> dBCreationPromise.tryComplete(new CreationResultDTO(createDTO, true)));
                    } else if (creationReturnCode == 1) {
                        LOGGER.debug("Database {0} already base on the right sampling period [{1}].", createDTO.getMeasurementName(), intervalResultInSeconds);
                        dBCreationPromise.tryComplete(new CreationResultDTO(createDTO, false));
                    } else {
                        dBCreationPromise.tryFail("RRD library failed to create DB, return code " + creationReturnCode);
                    }
                });
            try {
                // On timeout the task is not cancelled; if it later finishes, its tryComplete or
                // tryFail is ignored because the promise has already failed here.
                future.get(MIGRATION_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch ( InterruptedException | ExecutionException | TimeoutException  e) {
                LOGGER.error("Fail to create database for ''{0}''", e, createDTO.getMeasurementName());
                dBCreationPromise.tryFail("RRD library failed to create DB: timeout");
            }
    }

    /**
     * Drops the current entry and restores the previously finished promise, if any. With no
     * previous promise the measurement has no entry, so the next insert checks the disk again.
     */
    @Override
    public void rollbackDatabaseCreationMap(String measurementId) {
        rrdCreationMap.remove(measurementId);
        Promise<CreationResultDTO> previous = rrdMigrationMap.remove(measurementId);
        if (previous != null) {
            rrdCreationMap.put(measurementId, previous);
        }
    }

    /**
     * Null means either date is missing or no file exists, and callers treat both as no historized
     * data.
     */
    private String validateDatesAndGetFileName(String startDate, String endDate, String elementName) {
        if (startDate == null || endDate == null) {
            return null;
        }
        return getFileName(elementName);
    }

    /**
     * Get full path file name by DB string name
     */
    public static String getFileName(String elementName) {
        // Gives a path only when the file is on disk, and null for a null name or a missing file.
        File file = null;
        String rrdFileName = null;

        if (null != elementName) {
            rrdFileName = ITimeSeriesMeasurementStorageInfo.getFilePath(elementName);
            file = new File(rrdFileName);
        }
        return null != file && file.exists() ? rrdFileName : null;
    }

    /**
     * Makes sure a database exists (cached, already on disk or newly created), then passes the
     * sample to the heartbeat check and wraps the insert in the result.
     */
    @Override
    public Future<InsertResultDTO> insertData(InsertDTO insertDTO) {
        DataSamplingElement element = insertDTO.getDataSamplingElement();

        return
                checkExistingDBFileAndCreateDBIfDoesNotExist(element)
                        .compose(creationResult ->
                                heartBeat.heartbeatCheck(element, insertDTO)
                        ).map(
                                result ->
                                        new InsertResultDTO(insertDTO)
                        ).onFailure(
                                failure -> {
                                    String measurementId = insertDTO.getDataSamplingElement().getForumID();
                                    LOGGER.warn("Fail to insert data in database {0}", failure, measurementId);
                                    // Error code -2 is handled as a missing file: removing the
                                    // cache entry makes the next sample go through the file check
                                    // and recreate it.
                                    if (failure instanceof InsertException && ((InsertException) failure).getErrorCode() == -2) {
                                        LOGGER.error("Database file not exist for {0}. Create it next sampling time.", measurementId);
                                        rrdCreationMap.remove(measurementId);
                                    } else {
                                        LOGGER.trace("Could not insert data {0} in database {1}", failure, insertDTO.getValue(), measurementId);
                                    }
                                }
                        );
    }

    /**
     * A measurement id takes precedence over a device id and yields a one-element list; with
     * neither present the call fails with INVALID_DELETE_PARAMS.
     */
    @Override
    public Future<List<String>> deleteDatabase(DeleteDTO deleteDTO) {
        if (deleteDTO.getMeasurementId().isPresent()) {
            return deleteDatabase(deleteDTO.getMeasurementId().get()).map(success -> Arrays.asList(deleteDTO.getMeasurementId().get().getMeasurementForumId()));
        }
        if (deleteDTO.getDeviceId().isPresent()) {
            return deleteDatabase(deleteDTO.getDeviceId().get());
        }
        return Future.failedFuture(new DeleteException(DeleteException.DeleteFailureType.INVALID_DELETE_PARAMS));
    }

    /**
     * Pending promises removed from the map are not failed, so callers already waiting on them
     * still get their results; files on disk are untouched.
     */
    @Override
    public ClearResultDTO clearAll(ClearRequestDTO clearRequest) {
        // Cleaning the creation map is all that is needed for this implementation.
        rrdCreationMap.clear();
        return new ClearResultDTO(clearRequest);
    }

    /**
     * Any cached promise, pending or finished, is returned directly; a missing file triggers a
     * normal (non-migration) creation; an existing file gets a completed promise cached so later
     * inserts skip the disk check.
     */
    private Future<CreationResultDTO> checkExistingDBFileAndCreateDBIfDoesNotExist(DataSamplingElement dataSamplingElement) {
        String elementName = dataSamplingElement.getForumID();
        File file = null;
        if (elementName != null) {
            if (rrdCreationMap.containsKey(elementName)) {
                return rrdCreationMap.get(elementName).future();
            }
            String rrdFileName = ITimeSeriesMeasurementStorageInfo.getFilePath(elementName);
            file = new File(rrdFileName);
        }
        CreateDTO createDTO = new CreateDTO(elementName, dataSamplingElement.getGroupId());
        if (file != null && !file.exists()) {
            return createTimeSeriesDB(createDTO, false);
        }
        LOGGER.debug("Database file already exist for {0}. Create entry in internal cache", elementName);
        Promise<CreationResultDTO> alreadyCompletedPromise = Promise.promise();
        alreadyCompletedPromise.complete(new CreationResultDTO(createDTO, false));
        rrdCreationMap.put(elementName, alreadyCompletedPromise);
        // Callers ignore the value, so a null result is enough here.
        return Future.succeededFuture();
    }

    /**
     * Returns null when a date is missing or the file does not exist; otherwise the native fetch
     * runs with the query arguments built for this single aggregation function.
     */
    @Override
    public String[] fetchDBRecordsForAnAggregationFunction(String startDate, String endDate, String queryRate, String elementName, AggregationFunctions aggregationFunction, int samplingRate) {
        String rrdFileName = validateDatesAndGetFileName(startDate, endDate, elementName);
        if (null == rrdFileName) {
            LOGGER.warn("No historized data found for element: {0}", elementName);
            return null;
        }
        String[] argumentsArray = iParametersHelper.getQueryParameters(startDate, endDate, queryRate, aggregationFunction, rrdFileName);

        LOGGER.trace("Fetching db records for period [{0}, {1}]: query rate={2}, element={3}, sampling rate={4}, rrd file={5}, aggregation function={6}",
                startDate, endDate, queryRate, elementName, samplingRate, rrdFileName, aggregationFunction);

        return iNativeTimeSeries.fetchAverage(argumentsArray, samplingRate);
    }

    /**
     * Only measurements present in the creation cache whose key starts with the device short id
     * are selected, so files of uncached measurements are not deleted here. The join waits for
     * every deletion; if any fails, the returned future fails even though the others succeeded,
     * while the device timestamps are removed in either case.
     */
    private Future<List<String>> deleteDatabase(DeviceId deviceId) {
        List<String> databasesDeleted = new ArrayList<>();
        String sanitizedId = ForumServiceUtility.sanitizeForumId(deviceId.getDeviceShortId());

        heartBeat.remove(deviceId);
        // The filter has a side effect: removeIfCreated fails any pending creation for each
        // selected key.
        Set<String> measurementsToRemove = rrdCreationMap.keySet().stream()
                .filter(key -> removeIfCreated(deviceId, key))
                .collect(Collectors.toSet());

        rrdCreationMap.keySet().removeAll(measurementsToRemove);

        // databasesDeleted collects only the measurements whose file deletion succeeded.
        return CompositeFuture.join(measurementsToRemove
                .stream()
                .map(measToRemove -> iFileSystemInterface.deleteFileAsync(FileSystemUtils.getCachePath(false) +
                                ForumServiceUtility.sanitizeForumId(measToRemove + ".rrd")
                        ).onSuccess(success -> databasesDeleted.add(measToRemove))
                ).collect(Collectors.toList())
        ).onComplete(x -> tsdbParameters.removeDBTimeStampForDevice(sanitizedId)).map(s -> databasesDeleted);
    }

    /**
     * Despite its name, this does not remove the key; it only fails the promise, which is a no-op
     * if it has already completed.
     */
    private boolean removeIfCreated(DeviceId deviceId, String key) {
        if (key.startsWith(deviceId.getDeviceShortId()) && rrdCreationMap.containsKey(key)) {
            rrdCreationMap.get(key).tryFail("Device Removal, failing creation future if in progress");
            return true;
        }
        return false;
    }

    /**
     * Runs one fetch per aggregation function, each after looking up the stored interval for the
     * file, and uses 0 when that interval is null. A function whose fetch returns null, such as
     * when the file is missing, is left out of the map, so the call can succeed with an empty
     * result.
     */
    @Override
    public Future<FetchResultDTO> fetchData(FetchDTO fetchDTO) {
        if( fetchDTO.getEndDate() == null ||  fetchDTO.getStartDate() == null ||  fetchDTO.getInterval() == null) {
            return Future.failedFuture(new FetchException(FetchException.FetchFailureType.INVALID_TIME_PARAMETER));
        }
        List<Future> futureList = new ArrayList<>();
        Map<AggregationFunctions, String[]> allResult = new ConcurrentHashMap<>();
        for (AggregationFunctions aggregationFunction : fetchDTO.getAggregationFunctions()) {
            futureList.add(
                    tsdbParameters.getInterval( ITimeSeriesMeasurementStorageInfo.getFilePath(fetchDTO.getElement())).map(
                            nativeRateCompleted -> {
                                String[] aggregationFunctionFetchResult = fetchDBRecordsForAnAggregationFunction( fetchDTO.getStartDate(), fetchDTO.getEndDate(), fetchDTO.getInterval(),
                                        fetchDTO.getElement(), aggregationFunction, nativeRateCompleted == null ? 0 : nativeRateCompleted);
                                // ConcurrentHashMap is used because results are written from
                                // separate future callbacks.
                                if( null != aggregationFunctionFetchResult ) {
                                    allResult.put(aggregationFunction, aggregationFunctionFetchResult);
                                }
                                return Future.succeededFuture();
                            }
                    )
            );
        }
        // CompositeFuture.all fails on the first failed lookup, and any failure becomes
        // MISSING_AGGREGATION.
        return CompositeFuture.all(futureList).transform(allAggregationFunctions -> {
            if (null != allAggregationFunctions && allAggregationFunctions.succeeded()) {
                return Future.succeededFuture(new FetchResultDTO(fetchDTO, allResult));
            }
            return Future.failedFuture(new FetchException(FetchException.FetchFailureType.MISSING_AGGREGATION));
        });
    }


    /**
     * Handles an id ending in TO_DELETE. For "m1TO_DELETE" the measurement becomes "m1", the
     * deleted file is sanitize("m1.rrdTO_DELETE") and the timestamp key is sanitize("m1.rrd"). The
     * stored timestamp survives only when a TO_DELETE file was deleted and the regular "m1.rrd"
     * file still exists.
     */
    private Future<Void> deleteDatabase(MeasurementId measurementId) {
        String measurement = measurementId.getMeasurementForumId();
        String sanitizedId = ForumServiceUtility.sanitizeForumId(measurement + ".rrd");
        String redisId = sanitizedId;


        // Pattern.matches must match the whole string, so this tests only whether the id ends in
        // TO_DELETE.
        if (Pattern.matches("(.*)TO_DELETE", measurement)) {
            measurement = measurementId.getMeasurementForumId().substring(0, measurementId.getMeasurementForumId().length() - "TO_DELETE".length());
            sanitizedId = ForumServiceUtility.sanitizeForumId(measurement + ".rrd" + "TO_DELETE");
            redisId = ForumServiceUtility.sanitizeForumId(measurement + ".rrd");
        }
        final String finalRedisId = redisId;
        final String finalSanitizedId = sanitizedId;
        final String finalMeasurement = measurement;
        // The cache entry and heartbeat are cleared only if both the file deletion and the
        // timestamp step succeed.
        return iFileSystemInterface.deleteFileAsync(FileSystemUtils.getCachePath(false) + sanitizedId)
                .compose(
                        x ->
                                (Pattern.matches("(.*)TO_DELETE", finalSanitizedId) &&
                                        Boolean.TRUE.equals(FileSystemUtils.fileExists(FileSystemUtils.getCachePath(false) + finalRedisId)))?
                                        Future.succeededFuture()
                                        : tsdbParameters.removeDBTimeStampForElement(finalRedisId)
                ).map(result -> {
                        // The cache key is the measurement without the suffix, so deleting a
                        // TO_DELETE file also fails and removes the cache entry of the live
                        // measurement.
                        if (rrdCreationMap.containsKey(finalMeasurement)) {
                            rrdCreationMap.remove(finalMeasurement).tryFail("Element Removal");
                        }
                        heartBeat.remove(measurementId);
                        return null;
                    });
    }

    /**
     * Lists the cache directory through the given filter and deletes every match. The promise
     * fails with GENERIC_DELETE_FAILURE if the listing fails, returns null, or if any deletion
     * fails.
     */
    protected Future<Void> removeTimeSeriesDB(String filter) {
        Promise<Void> pr = Promise.promise();

        iFileSystemInterface.readDir(FileSystemUtils.getCachePath(false), filter).onComplete(filesResult -> {
            if (filesResult.succeeded() && filesResult.result() != null) {
                List<String> files = filesResult.result();
                List<Future> futureList = files.stream().map(iFileSystemInterface::deleteFileAsync).collect(Collectors.toList());
                // join waits for all deletions before settling, and an empty file list completes
                // it immediately with success.
                CompositeFuture.join(futureList).onComplete(
                        result -> {
                            if (result.succeeded()) {
                                pr.tryComplete();
                            } else {
                                pr.tryFail(new DeleteException(DeleteException.DeleteFailureType.GENERIC_DELETE_FAILURE, result.cause()));
                            }
                        });
            } else {
                pr.tryFail(new DeleteException(DeleteException.DeleteFailureType.GENERIC_DELETE_FAILURE, filesResult.cause()));
            }
        });
        return pr.future();
    }
}
