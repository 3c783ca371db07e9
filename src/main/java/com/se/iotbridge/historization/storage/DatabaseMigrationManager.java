/*
 * Queues measurement migrations per destination group and runs them one group at a time through
 * TimeSeriesDataBase.migrateDatabases, chaining each group's start to the completion of the
 * previous one. The same manager can also delete every cached .rrd database or rewrite the header
 * of every .rrd file; both end by resetting the status and restarting any groups queued meanwhile.
 * One status field, the group queue and a counter/total pair for progress are shared by all three
 * flows. The schema version file decides whether the header rewrite is needed and is written once
 * the rewrite chain succeeds.
 */
package com.se.iotbridge.historization.storage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.historization.TimeSeriesDataBase;
import com.se.iotbridge.historization.common.MeasurementId;
import com.se.iotbridge.historization.filesystem.IFileSystemInterface;
import com.se.iotbridge.historization.jni.HeaderConverterWrapper;
import com.se.iotbridge.historization.jni.StatusCode;
import com.se.iotbridge.historization.storage.dto.ClearRequestDTO;
import com.se.iotbridge.historization.storage.dto.DeleteDTO;
import com.se.iotbridge.utilities.FileSystemUtils;

import forum.model.historization.MigrationStatus;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class DatabaseMigrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMigrationManager.class);
    private static final String TSDB_SCHEMA_VERSION_FILE = "/var/time-series/tsdb_schema_version";
    final static String TSDB_SCHEMA_VERSION_FILE_BAK = "/var/time-series/tsdb_schema_version.bak";
    /**
     * Compared against the trimmed integer read from the version file; SCHEMA_VERSION "002005000"
     * parses to this same 2005000, so once that string is written, isTimetMigrationRequired
     * returns false.
     */
    private static final int TSDB_SCHEMA_VERSION = 2005000;
    private static final String SCHEMA_VERSION = "002005000";
    public static final double MAX_PERCENTAGE_VALUE = 100;
    
    private final TimeSeriesDataBase databuffer;
    private final Vertx vertx;
    private final IFileSystemInterface fileSystemInterface;
    private final ITimeSeriesStorage timeSeriesStorage;

    /**
     * IN_PROGRESS blocks clearAllDatabases and stops addMeasurements from starting a second
     * processing loop; IDLE or FAILURE lets addMeasurements start one.
     */
    private MigrationStatus.Value migrationStatus = MigrationStatus.Value.IDLE;
    /**
     * Groups waiting to run; a group is removed by poll when it starts, so ids added later for the
     * same group id form a new queued group.
     */
    private final LinkedList<GroupMigrationInformation> measurementsToMigrate = new LinkedList<>();
    private final HeaderConverterWrapper headerConverter;
    
    /**
     * Progress is migrationCounter out of migrationTotal; resetMigrationStatus zeroes both.
     */
    protected int migrationCounter = 0;
    protected int migrationTotal = 0;

    public DatabaseMigrationManager(final Vertx vertx,
                                    final TimeSeriesDataBase databuffer,
                                    final IFileSystemInterface fileSystemInterface,
                                    final ITimeSeriesStorage timeSeriesStorage,
                                    final HeaderConverterWrapper headerConverter) {
        this.vertx = vertx;
        this.databuffer = databuffer;
        this.fileSystemInterface = fileSystemInterface;
        this.timeSeriesStorage = timeSeriesStorage;
        this.headerConverter = headerConverter;
    }
    
    /**
     * Queues measurements for migration into a group and starts processing the queue
     * when no migration is running.
     * @param groupId the destination group for the migration
     * @param measurementsId list of measurement to be migrated in the new group
     * @return Future representing the success/failure of the migration queue.
     */
    public Future<Void> addMeasurements(final String groupId, final List<String> measurementsId) {
        // A null or empty list queues nothing and returns an already succeeded future.
        if (measurementsId != null && !measurementsId.isEmpty()) {
            GroupMigrationInformation migrationGroup = getMigrationGroup(groupId);
            migrationGroup.addMeasurementIds(measurementsId);
            // Counts every id passed, including ids already queued for the same group.
            migrationTotal += measurementsId.size();
            // While a run is IN_PROGRESS the group only waits in the queue; the running loop polls
            // it later.
            if (migrationStatus == MigrationStatus.Value.IDLE || migrationStatus == MigrationStatus.Value.FAILURE) {
                LOGGER.info("Databases migration: processing measurements for groupId {0}", groupId);
                processMeasurements(false);
            }
            // Callers that add to a still-queued group share one promise and see one result for
            // the merged ids.
            return migrationGroup.getPromise().future();
        }
        LOGGER.debug("No databases to add to the migration queue for group {0}", groupId);
        return Future.succeededFuture();
    }
    
    /**
     * Groups are matched by equals on the destination id; only groups still in the queue are
     * found.
     */
    private GroupMigrationInformation getMigrationGroup(final String groupId) {
        final Optional<GroupMigrationInformation> groupMigrationInformation = measurementsToMigrate
                .stream()
                .filter(migrationGroup -> migrationGroup.getDestinationGroupId().equals(groupId))
                .findFirst();
        
        if (groupMigrationInformation.isPresent()) {
            LOGGER.debug("Group {0} already exist in migration queue.", groupId);
            return groupMigrationInformation.get();                
        } else {
            LOGGER.debug("Group {0} created for migration queue", groupId);
            GroupMigrationInformation groupInformation = new GroupMigrationInformation(groupId);
            measurementsToMigrate.add(groupInformation);
            return groupInformation;
        }
    }

    /**
     * Polls one group, migrates it, and calls itself from the completion handler until the queue
     * is empty. The flag carries whether any group failed so far, so the final status is FAILURE
     * if at least one group failed, otherwise IDLE.
     */
    void processMeasurements(final boolean failureOccurred) {
        // set the status flag
        migrationStatus = MigrationStatus.Value.IN_PROGRESS;

        final GroupMigrationInformation groupInformation = measurementsToMigrate.poll();
        if (groupInformation == null) {
            if (failureOccurred) {
                LOGGER.warn("Some database files migration failed");
                resetMigrationStatus(MigrationStatus.Value.FAILURE);
            } else {
                LOGGER.info("Databases migration: processing measurements finished");
                resetMigrationStatus(MigrationStatus.Value.IDLE);
            }
        }
        else {
            databuffer
                    .migrateDatabases(groupInformation.getDestinationGroupId(), groupInformation.getMeasurementIds())
                    .onComplete(complete -> {
                        // The next group is polled before this group's promise is settled, so when
                        // the queue is empty the status is already reset when the last promise
                        // completes or fails.
                        processMeasurements(failureOccurred || complete.failed());
                        if (complete.succeeded()) {
                            LOGGER.debug("GroupId {0} processed. Remaining {1} groups.", 
                                    groupInformation.getDestinationGroupId(),
                                    measurementsToMigrate.size());
                            groupInformation.getPromise().tryComplete();
                        }
                        else {
                            LOGGER.error("Error during database migration process for groupId {0}.",
                                    groupInformation.getDestinationGroupId(), complete.cause());
                            groupInformation.getPromise().tryFail(complete.cause());
                        }
                    });
        }
    }

    /**
     * Also clears the progress pair, so getMigrationProgress reports 100 until a new total is set.
     */
    void resetMigrationStatus(MigrationStatus.Value migrationStatus) {
        LOGGER.debug("Set migration status to {0} mode", migrationStatus.value());
        this.migrationStatus = migrationStatus;
        this.migrationTotal = 0;
        this.migrationCounter = 0;
    }

    public MigrationStatus.Value getMigrationStatus() {
        return migrationStatus;
    }
    
    /**
     * Changes only the status; counter and total are left as they are.
     */
    public void setMigrationStatus(MigrationStatus.Value value) {
        this.migrationStatus = value;
    }

    /**
     * True also during clearAllDatabases and processRrdTimetMigration, since both set IN_PROGRESS.
     */
    public boolean isSamplesDatabaseMigrationInProgress() {
        return this.migrationStatus == MigrationStatus.Value.IN_PROGRESS;
    }
    
    /**
     * With 3 done out of 12, returns 3 * 100 / 12 = 25.0; with no total it returns 100.
     */
    public Double getMigrationProgress() {
        if (migrationTotal == 0) {
            return MAX_PERCENTAGE_VALUE;
        }
        else {
            return (migrationCounter * MAX_PERCENTAGE_VALUE) / migrationTotal;
        }
    }
    
    public void addOneMigrationDone() {
        ++migrationCounter;
    }

    /**
     * Refused while anything is IN_PROGRESS; otherwise each .rrd file counts toward progress and
     * the returned future carries the delete result.
     */
    public Future<Void> clearAllDatabases() {
        if (this.migrationStatus == MigrationStatus.Value.IN_PROGRESS) {
            return Future.failedFuture("Migration already in progress. Could not flush data");
        }
        this.migrationStatus = MigrationStatus.Value.IN_PROGRESS;
        return getAllDatabaseFiles()
                .compose(files -> {
                    migrationTotal = files.size();
                    return deleteFiles(files);
                })
                .onComplete(complete -> resetAndResumeQueuedMigrations());
    }

    /**
     * Groups added while a clear or header rewrite was running were queued but not started; the
     * total is rebuilt from their id counts before processing restarts.
     */
    private void resetAndResumeQueuedMigrations() {
        resetMigrationStatus(MigrationStatus.Value.IDLE);
        if (!measurementsToMigrate.isEmpty()) {
            migrationTotal = measurementsToMigrate.stream()
                    .mapToInt(group -> group.getMeasurementIds().size())
                    .sum();
            processMeasurements(false);
        }
    }

    private Future<List<String>> getAllDatabaseFiles() {
        return fileSystemInterface.readDir(FileSystemUtils.getCachePath(false), "(.*)(\\.rrd)");
    }

    /**
     * Deletes all databases in parallel, counting each deletion when it finishes whether it
     * succeeded or not. CompositeFuture.join waits for all of them and fails if any failed, in
     * which case clearAll is skipped.
     */
    private Future<Void> deleteFiles(final List<String> files) {
        return CompositeFuture.join(files
                .stream()
                .map(file ->
                        timeSeriesStorage
                                .deleteDatabase(new DeleteDTO(new MeasurementId(TimeSeriesDataBase.sanitizeDatabaseFileName(file))))
                                .onComplete(complete -> addOneMigrationDone())
                                .mapEmpty())
                .collect(Collectors.toList()))
                .compose(result -> {
                    timeSeriesStorage.clearAll(new ClearRequestDTO());
                    return Future.succeededFuture();
                });
    }
    
    /**
     * Converts files one after another: each compose starts the next file only when the previous
     * conversion's future completes. The version file is written only if the whole chain succeeds;
     * status is reset and queued groups resume either way.
     */
    public Future<Void> processRrdTimetMigration() {
        LOGGER.debug("Start rrd files header timeT migration");
        this.migrationStatus = MigrationStatus.Value.IN_PROGRESS;

        // The directory listing is read synchronously on the calling thread.
        final List<String> filesList = vertx.fileSystem().readDirBlocking(FileSystemUtils.getCachePath(false), "(.*)(\\.rrd)");
        this.migrationTotal = filesList.size();
        
        Future<Void> chain = Future.succeededFuture();
        for (final String rrdFilePath : filesList) {
            chain = chain.compose(v -> convertRrdFileHeader(rrdFilePath));
        }

        return chain
                .compose(v -> {
                    createOrUpdateTimetMigrationVersion();
                    return Future.succeededFuture(); 
                })
                .onFailure(throwable -> LOGGER.error("Rrd timet migration failed", throwable))
                .onComplete(res -> resetAndResumeQueuedMigrations())
                .mapEmpty();
    }
    
    /**
     * Renames the file to a .old copy, for example data.rrd to data.rrd.old, then the converter
     * writes the new header from the copy back to the original path. OK deletes the copy, EALREADY
     * moves the copy back unchanged, and any other status fails.
     */
    public Future<Void> convertRrdFileHeader(String rrdFilePath) {
        LOGGER.debug("Start migration file {0}", rrdFilePath);
        final String renamedrrdFile = rrdFilePath + ".old";
        return vertx.executeBlocking(promise-> {
            try {
                Future.succeededFuture()
                    .compose(res -> vertx.fileSystem().move(rrdFilePath, renamedrrdFile))
                    .compose(res -> {
                        String code = this.headerConverter.convert(renamedrrdFile, rrdFilePath);
                        StatusCode status = StatusCode.getName(code);
                        if(StatusCode.IOTB_OK.equals(status)) {
                            LOGGER.debug("Rrd file header migrated: {0} - status {1}", rrdFilePath, status);
                            return this.fileSystemInterface.deleteFileAsync(renamedrrdFile);
                        } else if (StatusCode.IOTB_EALREADY.equals(status)) {
                            LOGGER.debug("Rrd file header already migrated: {0} - status {1}", rrdFilePath, status);
                            return vertx.fileSystem().move(renamedrrdFile, rrdFilePath);
                        } else {
                            LOGGER.error("Failed to migrate file: {0} - status {1}, try to remove it", rrdFilePath, status);
                            return Future.failedFuture("Fail to convert rrd file header");
                        }
                    })
                    .recover(fail -> {
                        // On any failure in the rename or the conversion, the .old copy is
                        // deleted.
                        LOGGER.error("Fail to migrate file {0}", fail, rrdFilePath);
                        return this.fileSystemInterface.deleteFileAsync(renamedrrdFile);
                    })
                    .onComplete(result -> {
                        // The promise completes after the recover step whatever its outcome, so
                        // one bad file does not stop the chain in processRrdTimetMigration; each
                        // file adds one to the progress counter.
                        promise.complete();
                        LOGGER.debug("End migration file {0}", rrdFilePath);
                        addOneMigrationDone();
                    });
            } catch (Exception e) {
                LOGGER.error("Fail convert rrd file header {0}", e, rrdFilePath);
                promise.fail(e);
            }
        });
    }

    /**
     * Missing file means the rewrite is needed; a stored version below 2005000, for example
     * 2004000, also returns true. Any read or parse error deletes the file and returns true.
     */
    public boolean isTimetMigrationRequired() {
        try {
            if(!vertx.fileSystem().existsBlocking(TSDB_SCHEMA_VERSION_FILE)) {
                return true;
            } else {
                final String version = vertx.fileSystem().readFileBlocking(TSDB_SCHEMA_VERSION_FILE).toString();
                return Integer.parseInt(version.trim()) < TSDB_SCHEMA_VERSION;
            }
        } catch (Exception ex) {
            LOGGER.error("Fail to read file version, remove file", ex);
            vertx.fileSystem().deleteBlocking(TSDB_SCHEMA_VERSION_FILE);
            return true;
        }
    }

    /**
     * Writes the .bak file first and then atomically moves it over the version file, so a reader
     * sees either the old content or the complete new one; an IOException is only logged.
     */
    protected synchronized void createOrUpdateTimetMigrationVersion() {
        try {
            vertx.fileSystem().writeFileBlocking(TSDB_SCHEMA_VERSION_FILE_BAK, Buffer.buffer(SCHEMA_VERSION));
            Files.move(Paths.get(TSDB_SCHEMA_VERSION_FILE_BAK), Paths.get(TSDB_SCHEMA_VERSION_FILE),
                    StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.error("Fail to save schema version file", e);
        }
    }


}
