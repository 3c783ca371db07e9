/*
 * Adapts a file-based native time-series store to the application's storage, publishing and
 * migration interfaces. Writes go to timeSeriesStorage and then to idsMap. Timestamp reads run the
 * native object on worker threads, and dequeuing for publication is handed to
 * DequeueTimeSeriesDataBase. Database files are cleaned by checking each file name against Redis
 * keys. Group changes run through two paths: processDatabase drains a shared queue one group at a
 * time, while migrateDatabases walks measurements in chunks, one after another. With the
 * no-argument constructor, start must run before buildCompatibleForumService, because that
 * constructor leaves the storage and file-system objects unset and start creates them.
 */
package com.se.iotbridge.historization;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.databuffer.interfaces.AppendApi;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.Partition;
import com.se.iotbridge.historization.common.DeviceId;
import com.se.iotbridge.historization.common.MeasurementId;
import com.se.iotbridge.historization.enummapper.IEnumMapperSync;
import com.se.iotbridge.historization.enummapper.RRDEnumMappers;
import com.se.iotbridge.historization.export.csv.request.CSVExportManager;
import com.se.iotbridge.historization.export.web.router.ITimeSeriesDataExporter;
import com.se.iotbridge.historization.filesystem.FileSystemInterface;
import com.se.iotbridge.historization.filesystem.IFileSystemInterface;
import com.se.iotbridge.historization.forum.APasSamplerForumServiceImpl;
import com.se.iotbridge.historization.jni.HeaderConverter;
import com.se.iotbridge.historization.jni.HeaderConverterWrapper;
import com.se.iotbridge.historization.jni.INativeTimeSeries;
import com.se.iotbridge.historization.jni.NativeTimeSeries;
import com.se.iotbridge.historization.metadata.ITimeSeriesMeasurementStorageInfo;
import com.se.iotbridge.historization.query.HistorizationManager;
import com.se.iotbridge.historization.storage.AggregationFunctions;
import com.se.iotbridge.historization.storage.DatabaseMigrationHelper;
import com.se.iotbridge.historization.storage.DatabaseMigrationManager;
import com.se.iotbridge.historization.storage.GroupMigrationInformation;
import com.se.iotbridge.historization.storage.ITimeSeriesStorage;
import com.se.iotbridge.historization.storage.IdsMap;
import com.se.iotbridge.historization.storage.RRDTimeSeriesStorage;
import com.se.iotbridge.historization.storage.dto.CreateDTO;
import com.se.iotbridge.historization.storage.dto.CreationResultDTO;
import com.se.iotbridge.historization.storage.dto.DeleteDTO;
import com.se.iotbridge.historization.storage.dto.FetchDTO;
import com.se.iotbridge.historization.storage.dto.FetchResultDTO;
import com.se.iotbridge.historization.storage.dto.InsertDTO;
import com.se.iotbridge.historization.storage.exception.RRDException;
import com.se.iotbridge.publisher.measure.MeasurementPoint;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.utilities.FileSystemUtils;

import forum.model.historization.MigrationStatus;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The vertx field and the static enumMapper used below are not declared here, so they come from
 * the parent class; enumMapper is shared by every instance.
 */
public class TimeSeriesDataBase extends AbstractTimeSeriesStorage implements ITimeSeriesDataBase, ITimeSeriesMeasurementStorageInfo {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimeSeriesDataBase.class);
    /**
     * Regex filters passed to readDirBlocking: RRD_PATTERN selects names ending in ".rrd" and
     * RRD_TMP_PATTERN names ending in ".new".
     */
    public static final String RRD_PATTERN = "(.*)(\\.rrd)";
    public static final String RRD_TMP_PATTERN = "(.*)(\\.new)";

    /**
     * moveDbFiles appends this suffix to a file name, and deleteRemovedDatabase later finds such
     * files through TO_DELETE_PATTERN and deletes them.
     */
    public static final String TO_DELETE = "TO_DELETE";
    public static final String TO_DELETE_PATTERN = "(.*)" + TO_DELETE;
    /**
     * The two placeholders in this template are the exact strings SEARCH_PROTOCOL and
     * SEARCH_DEVICE_NUMBER.
     */
    public static final String RRD_FILE_DELETION_REGEX = "--PROTOCOL_--DEVICE_NUMBER_{1}(.*)(\\.rrd){1}";
    public static final String SEARCH_PROTOCOL = "--PROTOCOL";
    public static final String SEARCH_DEVICE_NUMBER = "--DEVICE_NUMBER";
    public static final String DEVICE_PATH = "/var/time-series/";

    /**
     * The native CSV output spells not-a-number as "nan"; fetchCSVDBRecords rewrites every
     * occurrence to "NaN".
     */
    public static final String NATIVE_RDD_NAN = "nan";

    /**
     * Chunk size for migrateDatabases; for example, 250 ids are handled as chunks of 100, 100 and
     * 50.
     */
    private static final int PROCESSING_CHUNK_SIZE = 100;
    /**
     * The same formatted text builds the failure in checkRrdRedisEntry and is compared exactly in
     * deleteDatabaseIfNeeded, so both sides must keep the same format.
     */
    private static final String REDIS_ENTRY_NOT_FOUND = "File [%s] not found in Redis";

    /**
     * Created in start; it stays null until then, so asyncEnqueue and clearAll need start to have
     * run.
     */
    private IdsMap idsMap;

    private final INativeTimeSeries nativeTimeSeriesObject;
    private final ITimeSeriesDbParameters tsdbParameters;
    private IFileSystemInterface iFileSystemInterface;
    private ITimeSeriesStorage timeSeriesStorage;
    private SamplerManager samplerManager;
    private DatabaseMigrationHelper databaseMigrationHelper;
    private ITimeSeriesDataExporter csvExportManager;

    DatabaseMigrationManager databaseMigrationManager;
    HistorizationManager historizationManager;

    private final DequeueTimeSeriesDataBase dequeueTimeSeriesDataBase;
    private RedisDBCleaner redisDBCleaner;

    private RedisDatabase redisClient;

    /**
     * The promise shared by every caller of processDatabase while one batch is draining; a fresh
     * one is made only when none exists or the last one has completed.
     */
    Promise<Void> processDatabasePromise = null;
    /**
     * A synchronized list because processDatabase adds to it under the instance lock, while the
     * drain loop removes from it in async callbacks without that lock.
     */
    List<GroupMigrationInformation> pendingDatabaseProcessList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Leaves vertx, timeSeriesStorage, the file-system interface and databaseMigrationManager
     * unset; start creates them.
     */
    public TimeSeriesDataBase() {
        tsdbParameters = new RrdTimeSeriesDbParameters();
        var localTimeSeriesObject = new NativeTimeSeries();
        dequeueTimeSeriesDataBase = new DequeueTimeSeriesDataBase();
        this.nativeTimeSeriesObject = localTimeSeriesObject;
        // The mapper is set before init so it is in place for the enum mapping deserialization.
        initEnumMapper(new RRDEnumMappers(localTimeSeriesObject));
        init();
    }

    /**
     * Builds the migration and historization managers at once. start later replaces
     * timeSeriesStorage, the file-system interface and historizationManager, but keeps this
     * migration manager because of its null check.
     */
    public TimeSeriesDataBase(
            INativeTimeSeries nativeTimeSeries,
            ITimeSeriesStorage timeSeriesStorage,
            IEnumMapperSync enumMapperSync,
            Vertx vertx,
            RrdTimeSeriesDbParameters tsdbParameters,
            HeaderConverterWrapper headerConverter
    ) {
        this.tsdbParameters = tsdbParameters;
        this.nativeTimeSeriesObject = nativeTimeSeries;
        this.timeSeriesStorage = timeSeriesStorage;
        this.vertx = vertx;
        this.dequeueTimeSeriesDataBase = new DequeueTimeSeriesDataBase();
        initEnumMapper(new RRDEnumMappers(enumMapperSync));
        init();
        this.iFileSystemInterface = new FileSystemInterface(vertx);
        databaseMigrationManager = new DatabaseMigrationManager(vertx, this, iFileSystemInterface, timeSeriesStorage, headerConverter);
        historizationManager = new HistorizationManager(this);
    }

    private void init() {
        deserializeEnumNumericMappingFile();
    }

    /**
     * Static and synchronized because it writes the shared static enumMapper, which every instance
     * uses.
     */
    private static synchronized void initEnumMapper(RRDEnumMappers rrdEnumMappers) {
        enumMapper = rrdEnumMappers;
    }

    @Override
    public Future<Boolean> createTimeSeriesDB(String measurementName, String groupName, Long creationTime, boolean needsMigration) {
        return timeSeriesStorage.createTimeSeriesDB(new CreateDTO(measurementName, groupName, creationTime), needsMigration)
                .map(CreationResultDTO::isMigrationProcessed);
    }

    private void removeTimeSeriesDBForDevice(String deviceIdPrefix) {
        // After sanitizing, the first "_" becomes ":" to rebuild the id form passed to
        // deleteAndSerialize; only the first underscore changes.
        deleteAndSerialize(ForumServiceUtility.sanitizeForumId(deviceIdPrefix).replaceFirst("_", ":"));
        // The returned future is not kept, so the caller does not wait for the storage deletion.
        timeSeriesStorage.deleteDatabase(new DeleteDTO(new DeviceId(deviceIdPrefix))).mapEmpty();
    }

    @Override
    public Future<Map<AggregationFunctions, String[]>> fetchRecordsFromTimeSeriesDB(String startDate,
                                                                                    String endDate,
                                                                                    String interval,
                                                                                    String element,
                                                                                    AggregationFunctions[] aggregationFunctions) {
        // startDate must be epoch seconds; a non-numeric string throws NumberFormatException here
        // instead of giving a failed future. One second is subtracted, so "1000" becomes "999".
        LocalDateTime startDateTime = Instant.ofEpochSecond(Long.parseLong(startDate)).atZone(ZoneId.of("UTC"))
                .toLocalDateTime()
                .minusSeconds(1);
        String startDateMinus1 = String.valueOf(startDateTime.atZone(ZoneOffset.UTC).toEpochSecond());

        return timeSeriesStorage
                .fetchData(new FetchDTO(startDateMinus1, endDate, interval, element, aggregationFunctions))
                .map(FetchResultDTO::getData);
    }

    public String fetchCSVDBRecords(
            List<List<String>> parameters,
            String[] elements,
            String separator,
            long offsetStart,
            long offsetEnd,
            String[] dateDst
    ) {
        // Runs the native call on the caller's thread, with no executeBlocking.
        String aggregationFunctionFetchResult = nativeTimeSeriesObject.fetchCsvRecords(parameters, elements, separator, offsetStart, offsetEnd, dateDst);
        return aggregationFunctionFetchResult.replace(NATIVE_RDD_NAN, "NaN");

    }
    @Override
    public Future<Long> getFirstTimeStamp(String elementName) {
        String elementPath = ITimeSeriesMeasurementStorageInfo.getFilePath(elementName);
        Promise<Long> pr = Promise.promise();

        // The result is the start timestamp from tsdbParameters, raised to the database's first
        // timestamp when that one is later.
        tsdbParameters.getStartTimeStamp(elementPath)
                .onSuccess(timeStampFromRedis -> {
                    // When the static file-name lookup gives null, the database is not read and
                    // the parameter value is used as is.
                    if (RRDTimeSeriesStorage.getFileName(elementName) == null) {
                        pr.tryComplete(timeStampFromRedis);
                    } else {
                        getFirstTimeStampFromDB(elementPath).onSuccess(timeStampFromRrd -> {
                            // Example: parameter value 100 and database value 150 give 150.
                            // Because getTimestamp turns native errors into 0, an error leaves the
                            // parameter value in place.
                            long firstTimeStamp = timeStampFromRedis > timeStampFromRrd ?
                                    timeStampFromRedis : timeStampFromRrd;
                            pr.tryComplete(firstTimeStamp);
                        }).onFailure(fail -> {
                            LOGGER.error("Fail to get first timestamp from time-series database for {0}",
                                    fail,
                                    elementName
                            );
                            pr.tryFail(fail);
                        });
                    }
                })
                .onFailure(fail -> {
                    LOGGER.error("Fail to get start timestamp for element {0}",
                            fail,
                            elementName
                    );
                    pr.tryFail(fail);
                });
        return pr.future();
    }

    /**
     * True only when the database has data and its last sample is later than the stored start:
     * start 100 with last 150 gives true; a last value of 0 or 90 gives false.
     */
    Future<Boolean> isMigrationRequired(String elementName) {
        String elementPath = ITimeSeriesMeasurementStorageInfo.getFilePath(elementName);

        return tsdbParameters.getStartTimeStamp(elementPath).compose(timeStampFromRedis ->
                getLastTimestampFromDB(elementName).map(timeStampFromRrd ->
                        // If timeStampFromRrd equals 0, there is no file
                        timeStampFromRrd != 0 && timeStampFromRrd > timeStampFromRedis
                ).onFailure(fail -> LOGGER.error(
                        "Fail to get last timestamp from time-series database for {0}",
                        fail,
                        elementName
                ))
        ).onFailure(failure ->
                LOGGER.error("Fail to check if migration is required for {0}", failure, elementName)
        );
    }

    /**
     * Keeps the ids that belong to no group yet or to a group other than destinationGroupId, in
     * input order. samplerManager must already be set by buildCompatibleForumService.
     */
    List<String> getDatabaseRequireMigration(String destinationGroupId, List<String> elementIds) {
        if (elementIds == null || elementIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> migrationRequired = new ArrayList<>();
        Map<String, String> measurementIdsOldGroupMap = samplerManager.getCurrentMeasurementIdsGroupMap(elementIds);

        elementIds.forEach(elementId -> {
            if (!measurementIdsOldGroupMap.containsKey(elementId) || !measurementIdsOldGroupMap.get(elementId).equals(destinationGroupId)) {
                migrationRequired.add(elementId);
            }
        });

        return migrationRequired;
    }

    @Override
    public Future<Long> getFirstTimeStampFromDB(String elementPath) {
        return getTimestamp(elementPath, AggregationFunctions.FIRST.getName());
    }

    @Override
    public Future<Long> getLastTimestampFromDB(String elementName) {
        return getTimestamp(
                ITimeSeriesMeasurementStorageInfo.getFilePath(elementName),
                AggregationFunctions.LAST.getName()
        );
    }

    /**
     * Runs the native read on a worker thread. Any name other than FIRST (compared ignoring case)
     * reads the last timestamp. Exceptions are logged and give 0, so this future never fails.
     */
    private Future<Long> getTimestamp(String filepath, String aggregationFunction) {
        return vertx.executeBlocking(getTimestampFuture -> {
            long timestamp = 0;
            try {
                timestamp = AggregationFunctions.FIRST.getName().equalsIgnoreCase(aggregationFunction) ?
                        nativeTimeSeriesObject.getFirstTimeStampFromDB(new String[]{aggregationFunction, filepath}) :
                        nativeTimeSeriesObject.getLastTimeStampFromDB(new String[]{aggregationFunction, filepath});
            } catch (Exception e) {
                LOGGER.error("Fail to get timestamp from native interface", e);
            }

            // A negative value from the native interface means an error, so it is forced to 0
            getTimestampFuture.tryComplete(Math.max(timestamp, 0));
        });
    }

    @Override
    public Future<Integer> getInterval(String elementName) {
        return tsdbParameters.getInterval(ITimeSeriesMeasurementStorageInfo.getFilePath(elementName));
    }

    /**
     * Keeps the text after the first ":" and then after the first "_" that follows it. "a:b_c"
     * gives "c"; "a:bc" and "abc" are returned unchanged.
     */
    protected static String getShortForumId(String forumId) {
        var actualForumId = forumId;
        int indexOfColon = forumId.indexOf(":");

        if (indexOfColon != -1) {
            forumId = forumId.substring(indexOfColon + 1);
            int underscoreIndex = forumId.indexOf("_");
            return underscoreIndex != -1 ? forumId.substring(underscoreIndex + 1) : actualForumId;
        }

        return actualForumId;
    }

    @Override
    public Future<Void> asyncEnqueue(long timeStamp, DataSamplingElement dataSamplingElement, double value, AppendApi.DataType dataType) {
        // idsMap is written only after the insert succeeds, and a failure in either step fails the
        // result.
        return timeSeriesStorage.insertData(new InsertDTO(timeStamp, dataSamplingElement, value, dataType))
                .compose(x -> idsMap.writeMeasurement(dataSamplingElement))
                .map(result -> null);
    }

    public IdsMap getIdsMap() {
        return idsMap;
    }

    @Override
    public Future<Void> writeIntervalDataToDisk(long timeStamp) {
        return null;
    }

    @Override
    public Future<Void> clearAll() {
        // The publication timestamp files are reset whether or not clearing succeeds, because
        // onComplete does not change the outcome. The id and enum maps are cleaned only when
        // clearing succeeds.
        return databaseMigrationManager.clearAllDatabases()
                .onComplete(files -> resetLastPublicationTimestampFiles())
                .compose(complete -> idsMap.cleanupMap())
                .onSuccess(complete -> enumMapper.cleanupEnumMap())
                .onSuccess(success -> LOGGER.info("Successfully flush all data in data-buffer"))
                .onFailure(fail -> LOGGER.error("Failed to clear RRD files", fail));
    }

    @Override
    public ForumService buildCompatibleForumService(RedisDatabase redis, SamplerManager samplerManager) {
        // Both samplerManager and databaseMigrationHelper are first set here, and processDatabase
        // and migrateDatabases depend on them. csvExportManager is still null if this runs before
        // start.
        this.samplerManager = samplerManager;
        databaseMigrationHelper = new DatabaseMigrationHelper(iFileSystemInterface, samplerManager, tsdbParameters, timeSeriesStorage);
        return new APasSamplerForumServiceImpl(redis, samplerManager, csvExportManager);
    }

    private void resetLastPublicationTimestampFiles() {
        dequeueTimeSeriesDataBase.resetLastPublicationTimestampFiles();
    }

    @Override
    public Future<Boolean> hasMoreData() {
        return Future.succeededFuture(dequeueTimeSeriesDataBase.hasMoreData());
    }

    @Override
    public void resetDequeueData() {
        LOGGER.debug("Reset time-series database dequeue");
        dequeueTimeSeriesDataBase.resetNbDequeueFiles();
    }

    @Override
    public Future<Iterator<StorageMeasurementObject>> getStorageMeasurementObjectIterator(
            int durationInMinute,
            RedisPublisherSettings redisPublisherSettings
    ) {
        // Only an exact, case-sensitive "CSV" format selects iteration by sampling group; a
        // missing format takes the default path.
        if (redisPublisherSettings.getFormat().map("CSV"::equals).orElse(false)) {
            return dequeueTimeSeriesDataBase
                    .getStorageMeasurementObjectIteratorBySamplingGroup(durationInMinute, vertx, nativeTimeSeriesObject, this);
        } else {
            return dequeueTimeSeriesDataBase
                    .getStorageMeasurementObjectIterator(durationInMinute, vertx, nativeTimeSeriesObject, this);
        }
    }

    @Override
    public Future<Void> setLastPublicationTimestamp(Long finishedTimeStamps) {
        // The dequeue object updates the timestamp synchronously; its result is wrapped in an
        // already-completed future.
        return Future.succeededFuture(dequeueTimeSeriesDataBase.setLastPublicationTimestamp(finishedTimeStamps));
    }

    @Override
    public long getLastPublicationTimestamp() {
        return dequeueTimeSeriesDataBase.getLastPublicationTimestamp();
    }

    @Override
    public long getInitialMeasurementRecordTimeStamp() {
        return dequeueTimeSeriesDataBase.getInitialMeasurementRecordTimeStamp();
    }
    @Override
    public void setHealthState(HealthState healthState) {
        // Not supported yet
    }

    @Override
    public void setRedisClient(RedisDatabase redisClient) {
        this.redisClient = redisClient;
        // cleanDbFiles depends on the cleaner made here, so this must be called before any
        // cleaning.
        this.redisDBCleaner = new RedisDBCleaner(redisClient);
        tsdbParameters.setRedisClient(redisClient);
    }

    @Override
    public void start(Promise<Void> startPromise) {
        // This replaces any storage or file-system interface given to the injected constructor, so
        // tests that rely on injected storage must account for start.
        this.iFileSystemInterface = new FileSystemInterface(this.vertx);
        this.timeSeriesStorage = new RRDTimeSeriesStorage(vertx, nativeTimeSeriesObject, iFileSystemInterface, tsdbParameters);
        if (null == databaseMigrationManager) {
            databaseMigrationManager = new DatabaseMigrationManager(vertx, this, iFileSystemInterface, timeSeriesStorage, new HeaderConverter());
        }

        idsMap = new IdsMap(vertx, this.iFileSystemInterface);
        // A deserialization failure is only logged, and start goes on with the map as it is.
        idsMap.deserializeIDsHashMap()
                .onFailure(fail -> LOGGER.error("Failed to deserialize element details"));

        csvExportManager = new CSVExportManager(vertx, this);

        // When a timestamp format migration is pending, the application is put into maintenance
        // mode and the migration status is set to in progress before start completes.
        if (databaseMigrationManager.isTimetMigrationRequired()) {
            LOGGER.warn("RRD files timet migration available");
            StateManager.getInstance().setState(StateManager.Action.MAINTENANCE_MODE, StateManager.State.IN_PROGRESS);
            databaseMigrationManager.setMigrationStatus(MigrationStatus.Value.IN_PROGRESS);
        }
        // Start is reported complete before the query verticle is deployed, so a deployment
        // failure is logged but never fails start.
        startPromise.complete();
        deployHistorizationQueryVerticle()
                .onSuccess(succes -> {
                    // The Redis client is handed over only after deployment succeeds, and it is
                    // null unless setRedisClient ran first.
                    historizationManager.setRedis(redisClient);
                    LOGGER.info("Historization Query Verticle deployment succeed");
                })
                .onFailure(fail -> LOGGER.fatal("Historization Query Verticle deployment failed", fail));
    }

    protected void initDataMigrationManager(HeaderConverter converter) {
        databaseMigrationManager =
                new DatabaseMigrationManager(vertx, this, iFileSystemInterface, timeSeriesStorage, converter);
    }

    private Future<String> deployHistorizationQueryVerticle() {
        // Each deployment creates a new manager, replacing any manager made by the constructor.
        historizationManager = new HistorizationManager(this);
        LOGGER.info("Deploying Historization Query Verticle");
        return vertx.deployVerticle(historizationManager);
    }

    public static String getFileNameFromPath(final String filePath, final String dir) {
        // Removes every occurrence of dir and of ".rrd": "/d/a_b.rrd" with dir "/d/" gives "a_b".
        return filePath.replace(dir, "").replace(".rrd", "");
    }

    @Override
    public boolean doWeCreateDefaultSampleGroup() {
        return true;
    }

    @Override
    public void HandleDeviceDeletion(final String deviceId) {
        var deviceIdPrefix = ForumServiceUtility.getDeviceIdPrefix(deviceId);
        // When no prefix can be found, nothing is deleted.
        if (deviceIdPrefix.isPresent()) {
            removeTimeSeriesDBForDevice(deviceIdPrefix.get());
        }
    }

    static Future<Void> checkRrdRedisEntry(String rrdFileName, RedisDatabase redis) {
        // The file name is used as the key to look up, and an empty result becomes a failure whose
        // message is the formatted REDIS_ENTRY_NOT_FOUND text.
        return redis.keys(rrdFileName)
                .compose(resultVal -> {
                    if (resultVal.isEmpty()) {
                        return Future.failedFuture(String.format(REDIS_ENTRY_NOT_FOUND, rrdFileName));
                    }
                    return Future.succeededFuture();
                });
    }

    @Override
    public Future<Integer> cleanDbFiles(RedisDatabase redis, List<String> deviceIds) {
        // The steps run in order: the Redis cleanup, then orphaned files, then temporary files.
        // otherwise(0) turns any failure into 0, so the outer future completes when the chain
        // ends, whatever its outcome.
        return vertx.executeBlocking(p -> {
            LOGGER.trace("Execute cleanRedisWithDeviceIDs from thread {0}", Thread.currentThread().getName());
            redisDBCleaner.cleanRedisWithDeviceIDs(deviceIds)
                    .compose(x -> cleanOrphanDbFiles(redis))
                    .compose(delOrphan -> cleanTmpFiles().map(delTmp -> delTmp + delOrphan))
                    .otherwise(0)
                    .onComplete(r -> p.tryComplete());
        });
    }

    @Override
    public Future<Void> deleteRemovedDatabase(RedisDatabase redis) {
        // Reads the directory on the calling thread. join waits for every deletion and fails if
        // any one fails.
        List<Future> futureList = vertx.fileSystem()
                .readDirBlocking(FileSystemUtils.getCachePath(false), TO_DELETE_PATTERN)
                .stream()
                .map(filePath -> Paths.get(filePath).toAbsolutePath().toString())
                .map(this::deleteDatabaseWithPath)
                .collect(Collectors.toList());

        return CompositeFuture.join(futureList).mapEmpty();
    }

    @Override
    public Future<Boolean> moveDbFiles(List<String> deviceIdsPrefix, List<String> measurements) {
        // An empty measurement list returns true without reading the directory.
        if (measurements.isEmpty()) {
            return Future.succeededFuture(true);
        }

        List<String> deviceID = deviceIdsPrefix.stream().map(ForumServiceUtility::sanitizeForumId).collect(Collectors.toList());
        String path = FileSystemUtils.getCachePath(false);
        // Builds an alternation of device ids followed by ".rrd"; ids "d1" and "d2" give
        // "((d1|d2).*)(\.rrd)".
        String filter = new StringBuilder()
                .append("((").append(String.join("|", deviceID)).append(").*)")
                .append("(\\").append(".rrd").append(")")
                .toString();
        // Only files that fileExist confirms are renamed by adding TO_DELETE, so
        // deleteRemovedDatabase removes them later. The enum map entries are then cleaned, and the
        // result is true.
        return iFileSystemInterface.readDir(path, filter)
                .compose(files -> FileSystemUtils.renameFiles(vertx.fileSystem(), files.stream()
                        .filter(f -> fileExist(measurements, f, deviceID))
                        .collect(Collectors.toMap(
                                f -> f,
                                f -> f + TO_DELETE
                        ))))
                .map(n -> cleanEnumMap(deviceIdsPrefix, measurements))
                .map(r -> true);
    }

    /**
     * Matches only an exact file name made of a device id followed by a sanitized measurement and
     * ".rrd"; with device part P and measurement M, only "PM.rrd" matches.
     */
    private static boolean fileExist(List<String> measurements, String f, List<String> deviceID) {
        return measurements.stream()
                .map(ForumServiceUtility::sanitizeForumId)
                .map(m -> deviceID.stream()
                        .map(d -> d + m + ".rrd")
                        .collect(Collectors.toList()))
                .anyMatch(m -> m.contains(Paths.get(f).getFileName().toString()));
    }

    /**
     * Counts the files whose future gave true, meaning they were deleted. Files with a Redis entry
     * give false and are not counted; one failed check fails the whole count.
     */
    private Future<Integer> cleanOrphanDbFiles(RedisDatabase redis) {
        return vertx.executeBlocking(promise -> {
            try {
                List<Future> futureList = vertx.fileSystem()
                        .readDirBlocking(FileSystemUtils.getCachePath(false), RRD_PATTERN)
                        .stream()
                        .map(filePath -> Paths.get(filePath).toAbsolutePath().toString())
                        .map(filename -> deleteDatabaseIfNeeded(filename, redis))
                        .collect(Collectors.toList());

                CompositeFuture.join(futureList)
                        .map(futures -> (int) futures.list().stream().filter(Boolean.TRUE::equals).count())
                        .onSuccess(promise::tryComplete)
                        .onFailure(promise::tryFail);
            } catch (Exception e) {
                promise.tryFail(e);
            }
        });
    }

    /**
     * Deletes every ".new" file; each successful deletion counts as one, and join fails the count
     * if any deletion fails.
     */
    private Future<Integer> cleanTmpFiles() {
        List<Future> futureList = vertx.fileSystem()
                .readDirBlocking(FileSystemUtils.getCachePath(false), RRD_TMP_PATTERN)
                .stream()
                .map(filePath -> Paths.get(filePath).toAbsolutePath().toString())
                .map(filename -> iFileSystemInterface.deleteFileAsync(filename).map(x -> true))
                .collect(Collectors.toList());

        return CompositeFuture.join(futureList)
                .map(futures -> (int) futures.list().stream().filter(Boolean.TRUE::equals).count());
    }

    /**
     * Gives true when the file was deleted, false when a Redis entry exists, and a failed future
     * when the Redis lookup or the delete itself fails.
     */
    Future<Boolean> deleteDatabaseIfNeeded(String fullFilePath, RedisDatabase redis) {
        // The not-found case is recognized by exact message equality. Any other failure, such as a
        // Redis error, is passed on and does not trigger deletion.
        return checkRrdRedisEntry(fullFilePath, redis)
            .map(success -> {
                LOGGER.trace("Redis entry exist for {0}. Should not delete the database", fullFilePath);
                return false;
            }).recover(failure -> {
                if (!String.format(REDIS_ENTRY_NOT_FOUND, fullFilePath).equals(failure.getMessage())) {
                    return Future.failedFuture(failure);
                }
                LOGGER.debug("No redis entry for {0}. Try to remove database file", fullFilePath);
                return deleteDatabaseWithPath(fullFilePath)
                        .compose(success -> Future.succeededFuture(true));
            }).onFailure(failure -> {
                LOGGER.error("Fail to delete database {0}", failure, fullFilePath);
            });
    }

    /**
     * Delete a database based on its full file path.
     *
     * @param fullFilePath the full path of the database file
     */
    public Future<Void> deleteDatabaseWithPath(String fullFilePath) {
        // Turns the path into a measurement id with sanitizeDatabaseFileName before asking the
        // storage to delete it.
        String filename = sanitizeDatabaseFileName(fullFilePath);

        return timeSeriesStorage
                .deleteDatabase(new DeleteDTO(new MeasurementId(filename)))
                .onSuccess(success -> LOGGER.debug("RRD file deleted: {0}", fullFilePath))
                .mapEmpty();
    }

    @Override
    public Future<Void> deleteDatabase(String measurementId) {
        return timeSeriesStorage
                .deleteDatabase(new DeleteDTO(new MeasurementId(measurementId)))
                .onSuccess(success -> LOGGER.debug("RRD file deleted: {0}", measurementId))
                .mapEmpty();
    }

    public static String sanitizeDatabaseFileName(String filename) {
        // Order matters: "ab_c__d.rrd" gives "ab:c__d.rrd", then "ab:c;d.rrd", then "ab:c;d".
        // "a__b.rrd" gives "a:_b", because the first underscore of the pair is replaced first.
        return Paths.get(filename).getFileName().toString()
                .replaceFirst("_", ":")
                .replace("__", ";")
                .replace(".rrd", "");
    }

    @Override
    public boolean migrateDatabaseRRA(String measurementId) {
        String databasePath = ForumServiceUtility.sanitizeForumId(measurementId);
        LOGGER.trace("Start migration for measurement database {0}, database: {1}", measurementId, databasePath);
        // A synchronous native call on the caller's thread; its boolean result is passed back
        // unchanged.
        return nativeTimeSeriesObject.databaseMigrationRRA(databasePath);
    }

    @Override
    public synchronized Future<Void> processDatabase(String groupId, List<String> elementIds) {
        GroupMigrationInformation groupMigrationInformation = new GroupMigrationInformation(groupId);
        groupMigrationInformation.addMeasurementIds(elementIds);
        pendingDatabaseProcessList.add(groupMigrationInformation);

        // A new promise is started only when no batch is running; otherwise the request already
        // queued above is picked up by the running drain.
        if (processDatabasePromise == null || processDatabasePromise.future().isComplete()) {
            LOGGER.debug("Start database configuration");
            processDatabasePromise = Promise.promise();
            processPendingDatabaseProcessList();
        }
        return processDatabasePromise.future();
    }

    private void processPendingDatabaseProcessList() {
        // Reaching an empty list is the only way the shared promise completes.
        if (pendingDatabaseProcessList.isEmpty()) {
            LOGGER.debug("databases configured");
            processDatabasePromise.complete();
            return;
        }
        // Requests are taken first in, first out, and each group finishes before the next one
        // starts.
        GroupMigrationInformation grp = pendingDatabaseProcessList.remove(0);
        String groupId = grp.getDestinationGroupId();
        List<String> elementIds = grp.getMeasurementIds();

        // For each group, the parameters are checked, new measurements get databases, existing
        // ones whose group changed are migrated, and the remaining existing ones are only
        // associated.
        checkParameters(groupId, elementIds)
                .compose(success -> {
                    // Get measurement databases which already exist (By database we mean samples)
                    List<String> alreadyExistingDatabases = databaseMigrationHelper.getDatabaseAlreadyExisting(elementIds);
                    List<String> databasesToCreate = new ArrayList<>(elementIds);
                    // removeAll takes out every equal id, so duplicates in elementIds are dropped
                    // when they already have a database.
                    databasesToCreate.removeAll(alreadyExistingDatabases);

                    return bindAndCreateDatabase(groupId, databasesToCreate)
                            .compose(complete -> {
                                // Existing databases whose target group changed need a migration
                                List<String> databaseToMigrate = getDatabaseRequireMigration(groupId, alreadyExistingDatabases);
                                // Start migration process
                                return databaseMigrationManager.addMeasurements(groupId, databaseToMigrate)
                                        .compose(complete2 -> {
                                            // Associate remaining databases to the target group
                                            List<String> databaseToAssociate = new ArrayList<>(alreadyExistingDatabases);
                                            // Measurements sent to migration are removed here so
                                            // they are not associated twice.
                                            databaseToAssociate.removeAll(databaseToMigrate);
                                            return samplerManager.associateAndBindMeasurements(groupId, databaseToAssociate);
                                        });
                            }).onFailure(failure -> LOGGER.error("Failure during database processing", failure));
                }).transform(cp -> {
                    // Process next element
                    processPendingDatabaseProcessList();

                    return cp.succeeded() ?
                            Future.succeededFuture() :
                            Future.failedFuture(cp.cause());
                })
                .onFailure(err -> LOGGER.error("An issue was raised while processing databases", err));
    }

    private Future<Void> checkParameters(String groupId, List<String> elementIds) {
        // Fails for null or empty input, or for a group samplerManager does not know;
        // samplerManager must be set first.
        if (elementIds == null || elementIds.isEmpty() || groupId == null ||
                !samplerManager.doesGroupIdAlreadyExist(groupId)) {
            return Future.failedFuture("Missing parameters or group does not exist");
        }
        return Future.succeededFuture();
    }

    private Future<Void> bindAndCreateDatabase(String groupId, List<String> elementIds) {
        if (elementIds.isEmpty()) {
            LOGGER.debug("No databases to create and bind for group {0}", groupId);
            return Future.succeededFuture();
        }

        LOGGER.trace("Bind and create new databases for group {0}", groupId);

        // The measurements are associated before their databases are created. join waits for every
        // creation and fails if any one failed, while each failure is also logged with its id.
        return samplerManager.associateAndBindMeasurements(groupId, elementIds)
                .compose(complete -> CompositeFuture.join(elementIds
                        .stream()
                        .map(elementId ->
                                // Create database for each new element
                                databaseMigrationHelper.createTimeSeriesDbElement(elementId, groupId, false).onFailure(failure ->
                                        LOGGER.error("Fail to create new database for {0}", elementId)
                                )
                        ).collect(Collectors.toList()))
                        .onSuccess(success -> LOGGER.debug("Databases successfully created for : {0}", elementIds))
                        .onFailure(failure -> LOGGER.error("Error during new databases creation", failure))
                        .mapEmpty()
                );
    }

    public Future<Void> migrateDatabases(String groupId, List<String> elementIds) {
        var failedMeasurements = new ArrayList<String>();

        // Checks the parameters, then processes the ids in chunks of PROCESSING_CHUNK_SIZE and
        // returns the result of splitRecursiveDatabaseManagement.
        return checkParameters(groupId, elementIds)
                .compose(success -> {
                    // The old group map is read once, before any measurement changes group, so
                    // every later step compares against this snapshot.
                    Map<String, String> measurementIdsOldGroupMap = samplerManager.getCurrentMeasurementIdsGroupMap(elementIds);
                    Iterator<List<String>> chunked = Partition.ofSize(elementIds, PROCESSING_CHUNK_SIZE).iterator();

                    return splitRecursiveDatabaseManagement(groupId, chunked, measurementIdsOldGroupMap, failedMeasurements);
                });
    }

    private Future<Void> splitRecursiveDatabaseManagement(
            String groupId,
            Iterator<List<String>> elementIds,
            Map<String, String> measurementIdsOldGroupMap,
            List<String> failedMeasurements
    ) {
        // Chunks run one after another; transform moves on even if a chunk fails, and the
        // per-element failures collect in failedMeasurements.
        if (elementIds.hasNext()) {
            List<String> measurementIds = elementIds.next();
            return recursiveDatabaseManagement(groupId, measurementIds.iterator(), measurementIdsOldGroupMap, failedMeasurements)
                    .transform(complete -> splitRecursiveDatabaseManagement(groupId, elementIds, measurementIdsOldGroupMap, failedMeasurements));
        }
        // Example: with ids a, b and c where only b fails, the result is a failure with "Error
        // during migration of : [b]".
        return failedMeasurements.isEmpty() ?
                Future.succeededFuture() :
                Future.failedFuture(String.format("Error during migration of : %s", failedMeasurements));
    }

    private Future<Void> recursiveDatabaseManagement(
            String groupId,
            Iterator<String> elementIds,
            Map<String, String> measurementIdsOldGroupMap,
            List<String> failedMeasurements
    ) {
        if (elementIds.hasNext()) {
            String measurementId = elementIds.next();

            return createMigrationChain(groupId, measurementId, measurementIdsOldGroupMap) // Step 1 disassociation, databases handling
                    .transform(complete -> {

                        // Progress advances once for each measurement, whether it succeeded or
                        // failed.
                        databaseMigrationManager.addOneMigrationDone();

                        if (complete.failed()) {
                            failedMeasurements.add(measurementId);
                        }

                        // The next measurement starts only after this one's future completes, so
                        // measurements are never processed in parallel.
                        return recursiveDatabaseManagement(groupId, elementIds, measurementIdsOldGroupMap, failedMeasurements);
                    });
        }
        return Future.succeededFuture();
    }

    /**
     *
     * @param groupId which will be associated with the new measurements
     * @param elementId the measurement id which will be migrate
     * @param measurementIdsOldGroupMap all the current measurements associated with their group id
     * @return a Future which fails if step 1 or step 2 completes with a failure. It succeeds if the database
     *     was migrated or created, or if no migration was needed
     */
    private Future<Void> createMigrationChain(
            String groupId,
            String elementId,
            Map<String, String> measurementIdsOldGroupMap
    ) {
        Future<Void> processingChain;
        // There are three cases: associated and moving to another group, associated with the same
        // or an unknown old group, and not associated at all.
        if (samplerManager.isMeasurementAlreadyAssociated(elementId)) { // Step 1 disassociation, databases handling

            LOGGER.trace("Measurement {0} associated", elementId);
            String oldGroupId = measurementIdsOldGroupMap.get(elementId);

            // An associated measurement with no old group in the snapshot is left as it is and
            // counts as a success.
            if (oldGroupId != null && !oldGroupId.equals(groupId)) {
                processingChain = samplerManager
                        .dissociateAndUnbindMeasurements(oldGroupId, Arrays.asList(elementId))
                        .compose(result -> createOrMigrateDatabaseForMeasurement(
                                groupId,
                                measurementIdsOldGroupMap,
                                elementId));
            } else {
                if (oldGroupId == null) {
                    LOGGER.warn("Old groupId not found for {0}. Could not associate to the new group {1}", elementId, groupId);
                } else {
                    LOGGER.debug("Same groupId {0} as the previous one for {1}. No migration process.", groupId, elementId);
                }
                processingChain = Future.succeededFuture();
            }
        } else {
            LOGGER.trace("Measurement {0} not associated", elementId);
            processingChain =  createOrMigrateDatabaseForMeasurement(groupId, measurementIdsOldGroupMap, elementId);
        }
        return processingChain;
    }

    Future<Void> createOrMigrateDatabaseForMeasurement(String groupId, Map<String, String> measurementIdsOldGroupMap, String elementId) {
        // Step 2 database creation
        if (databaseMigrationHelper.isDataBaseAlreadyExist(elementId)) {
            LOGGER.trace("Already existing database found for {0}. Try to migrate it", elementId);

            return isMigrationRequired(elementId)
                    .compose(isMigrationRequired -> {
                        if (Boolean.TRUE.equals(isMigrationRequired)) {
                            LOGGER.debug("Database {0} should be migrate. Try to migrate it", elementId);
                            return migrateDatabase(groupId, measurementIdsOldGroupMap, elementId);
                        } else {
                            LOGGER.trace("Database for {0} exists but was never updated. No migration needed", elementId);
                        }
                        // Reached for an existing database whose last sample is not later than its
                        // start, so it is created anew with needsMigration false.
                        return createDatabase(groupId, elementId);
                    })
                    .onFailure(failure ->
                            LOGGER.error("Error on database {0} file. Fail during migration", failure, elementId)
                    );
        } else { // No existing database
            LOGGER.trace("Not existing database found for {0}. Try to create it", elementId);
            return createDatabase(groupId, elementId).onFailure(failure ->
                    LOGGER.error("Error on database {0} file. Fail during creation", failure, elementId)
            );
        }
    }

    private Future<Void> createDatabase(String groupId, String elementId) {
        // Association runs only after creation succeeds, and each step logs its own failure.
        return databaseMigrationHelper
                .createTimeSeriesDbElement(elementId, groupId, false)
                .compose(success -> samplerManager.associateAndBindMeasurement(groupId, elementId)
                    .onFailure(f -> LOGGER.error(String.format("Fail to associate %s to new group", elementId), f)))
                .onFailure(failure -> LOGGER.error(String.format("Fail to create new database for %s", elementId), failure));
    }

    private Future<Void> migrateDatabase(String groupId, Map<String, String> measurementIdsOldGroupMap, String elementId) {
        // On a migration failure, the measurement is returned to its old group, and the chain
        // still fails so the association with the new group is skipped. A failed re-association
        // passes its own error on.
        return databaseMigrationHelper
                .migrateDatabaseTimeBase(groupId, elementId)
                .recover(failure -> {
                    // rollback
                    LOGGER.error(
                            "Error during database migration. Try to re-associate ''{0}'' to the previous sampling group",
                            failure,
                            elementId
                    );
                    return databaseMigrationHelper.reassociateAndBindToGroup(measurementIdsOldGroupMap, elementId)
                            .onFailure(f -> LOGGER.error(
                                    "Error during database {0} re-association.",
                                    f,
                                    elementId))
                            .compose(c -> {
                                LOGGER.info("Database re-associated for {0}", elementId);
                                return Future.failedFuture(String.format(
                                        "Error during database migration. %s re-associated",
                                        elementId
                                ));
                            });
                })
                // associate to the new group
                .compose(success -> samplerManager.associateAndBindMeasurement(groupId, elementId)
                        .onFailure(f -> LOGGER.error(String.format("Fail to associate %s to new group", elementId), f)));
    }

    @Override
    public boolean isSamplesDatabaseMigrationInProgress() {
        return databaseMigrationManager.isSamplesDatabaseMigrationInProgress();
    }

    @Override
    public MigrationStatus.Value getMigrationStatus() {
        return databaseMigrationManager.getMigrationStatus();
    }

    @Override
    public Double getMigrationProgress() {
        return databaseMigrationManager.getMigrationProgress();
    }

    @Override
    public List<String> getListRrdFiles() {
        // Returns bare file names: the text after the last "/" of each path.
        return vertx.fileSystem()
                .readDirBlocking(FileSystemUtils.getCachePath(false), RRD_PATTERN)
                .stream()
                .map(fileName -> fileName.substring(fileName.lastIndexOf("/") + 1)).collect(Collectors.toList());
    }

    @Override
    public Optional<ITimeSeriesDataExporter> getCSVExportManager() {
        // Optional.of throws NullPointerException while csvExportManager is null, so this needs
        // start to have run.
        return Optional.of(csvExportManager);
    }
    @Override
    public Future<List<MeasurementPoint>> getData(String measurement, long start, long end, boolean removeNaN) {
        try {
            // Builds a new reader for each call and reads on the caller's thread. Only
            // RRDException becomes a failed future; other runtime exceptions are thrown to the
            // caller.
            return Future.succeededFuture(new TimeseriesDatabaseReader(enumMapper, nativeTimeSeriesObject)
                    .loadData(measurement, start, end, removeNaN));
        } catch (RRDException e) {
            return Future.failedFuture(e);
        }
    }

    @Override
    public boolean isTimetMigrationNeeded() {
        return databaseMigrationManager.isTimetMigrationRequired();
    }

    @Override
    public Future<Void> migrateTimetDatabase() {
        return databaseMigrationManager.processRrdTimetMigration();
    }

    @Override
    public Future<String> getFlushOccurrence() {
        // Always the fixed text "N/A".
        return Future.succeededFuture("N/A");
    }
}
