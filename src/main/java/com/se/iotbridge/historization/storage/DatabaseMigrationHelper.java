package com.se.iotbridge.historization.storage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.historization.ITimeSeriesDataBase;
import com.se.iotbridge.historization.ITimeSeriesDbParameters;
import com.se.iotbridge.historization.filesystem.IFileSystemInterface;
import com.se.iotbridge.historization.metadata.ITimeSeriesMeasurementStorageInfo;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.Future;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Class assisting in the migration of database in case of change of structure of the database.
 *
 */

public class DatabaseMigrationHelper {
    /**
     * Standard Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMigrationHelper.class);

    /**
     * File system access used to delete database files.
     */
    private final IFileSystemInterface fileSystemInterface;

    /**
     * Sampler manager for groups and sampling.
     */
    private final SamplerManager samplerManager;

    /**
     * Interface for getting time series database parameters.
     */
    private final ITimeSeriesDbParameters timeSeriesDbParameters;

    /**
     * Interface to manage time series elements
     */
    private final ITimeSeriesStorage timeSeriesStorage;

    /**
     * Public constructor with following parameters.
     *
     * @param fileSystemInterface
     * @param samplerManager
     * @param timeSeriesDbParameters
     * @param timeSeriesStorage
     */
    public DatabaseMigrationHelper(IFileSystemInterface fileSystemInterface, SamplerManager samplerManager, ITimeSeriesDbParameters timeSeriesDbParameters, ITimeSeriesStorage timeSeriesStorage) {
        this.fileSystemInterface = fileSystemInterface;
        this.samplerManager = samplerManager;
        this.timeSeriesDbParameters = timeSeriesDbParameters;
        this.timeSeriesStorage = timeSeriesStorage;
    }

    /**
     * Destroys the old database or database idx of the measurements.
     *
     * @param oldDatabase database record.
     * @return future that returns nothing on completion.
     */
    Future<Void> removeOldDatabase(String oldDatabase) {
        // Null or empty input fails without touching the file system.
        if (oldDatabase == null || oldDatabase.isEmpty()) {
            LOGGER.error("Missing measurement. Could not remove database");
            return Future.failedFuture("Missing measurement. Could not remove database");
        }
        String filepath = ITimeSeriesMeasurementStorageInfo.getFilePath(oldDatabase);
        // A delete failure is logged and still returned as a failed future.
        return fileSystemInterface.deleteFileAsync(filepath).onFailure(failure -> LOGGER.error("Fail to delete database file {0}: {1}", oldDatabase, failure.getMessage(), failure));
    }

    /**
     * Destroys the new database if it exists.
     *
     * @param newDatabase new idx db to remove
     * @return future that returns nothing on completion.
     */
    Future<Void> removeNewDatabase(String newDatabase) {
        // Null or empty input fails without touching the file system.
        if (newDatabase == null || newDatabase.isEmpty()) {
            LOGGER.error("Missing measurement. Could not remove new database");
            return Future.failedFuture("Missing measurement. Could not remove new database");
        }
        // Targets the ".new" copy that is written during migration, not the live file.
        String newFilePath = ITimeSeriesMeasurementStorageInfo.getFilePath(newDatabase) + ".new";
        // This is logged only as a warning, since the ".new" file may not exist.
        return fileSystemInterface.deleteFileAsync(newFilePath).onFailure(failure -> LOGGER.warn("Fail to delete new database file {0}", failure, newDatabase));
    }

    /**
     * Renames the new database to the current database name.
     *
     * @param measurementId idx database base name.
     * @return true if the database file was successfully renamed else false.
     */
    Boolean renameNewDatabase(String measurementId) {
        // Only null is rejected here; an empty id still goes on to the rename.
        if (measurementId == null) {
            LOGGER.debug("Missing measurement. Could not rename database");
            return false;
        }
        String filepath = ITimeSeriesMeasurementStorageInfo.getFilePath(measurementId);
        // The rename moves the ".new" copy onto the live path, so the old file must already be
        // removed.
        String tmpFilePath = ITimeSeriesMeasurementStorageInfo.getFilePath(measurementId) + ".new";
        return FileSystemUtils.renameFile(tmpFilePath, filepath);
    }

    /**
     * Checks if a database already exists for this particular measurement
     *
     * @param measurementId measurement to check.
     * @return true if measurement database already exists else false.
     */
    public boolean isDataBaseAlreadyExist(String measurementId) {
        // Null or empty ids are reported as having no database.
        if (measurementId == null || measurementId.isEmpty()) {
            LOGGER.error("Missing measurementId. Could not check existence of database");
            return false;
        }
        return FileSystemUtils.fileExists(ITimeSeriesMeasurementStorageInfo.getFilePath(measurementId));
    }

    /**
     * Filters the measurements which already have a database file.
     *
     * @param measurementIds measurements to check for existing db.
     * @return The list of measurements which already have a database associated with them.
     */
    public List<String> getDatabaseAlreadyExisting(List<String> measurementIds) {
        // Keeps the order of the input list and drops the ids that have no file.
        return measurementIds.stream().filter(this::isDataBaseAlreadyExist).collect(Collectors.toList());
    }


    /**
     * Creates database for the element Id with specific group for more efficient storage.
     *
     * @param elementId   measurement or device id to create database for.
     * @param groupName   group to associate database with.
     * @param needsMigration flag to make a copy of previous database to current if it exists or creates new one if it does not exist
     * @return future populated with boolean telling if it created a database or not, failed on error
     */
    public Future<Boolean> createTimeSeriesDbElement(String elementId, String groupName, boolean needsMigration) {
        // A null SamplerManager gives a failed future instead of a NullPointerException.
        if(samplerManager == null){
            return Future.failedFuture("SamplerManager not initialized. Could not create database");
        }
        ITimeSeriesDataBase db = (ITimeSeriesDataBase) samplerManager.getTsdb();
        if (needsMigration) {
            String elementPath = ITimeSeriesMeasurementStorageInfo.getFilePath(elementId);
            // When migrating, the stored start timestamp is reused so the new file covers the old
            // history.
            return timeSeriesDbParameters.getStartTimeStamp(elementPath).compose(timeStampFromRedis -> {
                        // If no timestamp was stored, the current minute is used as the start.
                        if(timeStampFromRedis == null){
                            return db.createTimeSeriesDB(elementId, groupName, getCurrentTimeInSeconds(),true);
                        }
                        return db.createTimeSeriesDB(elementId, groupName, timeStampFromRedis,true);
                    })

                    .onFailure(failure -> LOGGER.error(String.format("Fail create database with migration %s",elementId), failure));
        } else {
            // A new database always starts at the current minute.
            return db.createTimeSeriesDB(elementId, groupName, getCurrentTimeInSeconds(), false);
        }
    }

    /**
     * Get the Current time in seconds.
     *
     * @return Current time in seconds.
     */
    private Long getCurrentTimeInSeconds() {
        // UTC wall time is truncated to the minute and then read as UTC, so the result does not
        // depend on the host time zone. For example, 10:07:42 UTC gives the epoch second of
        // 10:07:00 UTC.
        LocalDateTime startTime = LocalDateTime.now(ZoneOffset.UTC);
        startTime = startTime.truncatedTo(ChronoUnit.MINUTES);
        return startTime.toEpochSecond(ZoneOffset.UTC);
    }

    /**
     * Chaining commands to migrate and modify database if the structure of old and new db differ.
     *
     * @param groupId       groupId of measurement for the binding.
     * @param measurementId measurement id to manipulate the database.
     * @return future that returns nothing on completion.
     */
    public Future<Void> migrateDatabaseTimeBase(String groupId, String measurementId) {
            // The archive migration must succeed before the file is recreated; otherwise nothing
            // else is touched.
            if (!samplerManager.getTsdb().migrateDatabaseRRA(measurementId)) {
                LOGGER.error("Fail to remove RRA in database for {0}", measurementId);
                return Future.failedFuture("Fail to remove RRA in database for " + measurementId);
            }
            // On failure, the partial ".new" file is deleted, and the failure is still passed on.
            return createTimeSeriesDbElement(measurementId, groupId, true).onFailure(failure -> {
                LOGGER.error(String.format("Fail to migrate database file %s", measurementId), failure);
                removeNewDatabase(measurementId);
            }).compose(isDatabaseMigrated -> {
                // False means no new database was created, so the old file is kept and nothing is
                // renamed.
                if (isDatabaseMigrated.equals(Boolean.TRUE)) {
                    // The old file has to be removed before renaming; if removal fails, the ".new"
                    // copy is discarded and the chain fails.
                    return removeOldDatabase(measurementId).onFailure(failure -> {
                        LOGGER.error("Fail to remove old database file {0}: {1}", measurementId, failure);
                        removeNewDatabase(measurementId);
                    }).map(success -> renameNewDatabase(measurementId)).compose(success -> {
                        // A failed rename is logged and cleaned up, but the result still succeeds.
                        if (Boolean.FALSE.equals(success)) {
                            LOGGER.error("Error while renaming database {0}. Could not recover database. Data will be lost", measurementId);
                            removeNewDatabase(measurementId);
                        }
                        return Future.succeededFuture();
                    });
                }
                LOGGER.debug("Database {0} already exists and no migration needed", measurementId);
                return Future.succeededFuture();
            });
    }

    /**
     * If a measurement binding needs to be reset, this function associate it again.
     * The binding should have been removed from the sampler manager already throughout the migration
     *
     * @param measurementIdsOldGroupMap Map containing old group association for measurements.
     * @param measurementId measurement id to re-associate
     * @return future that returns nothing on completion.
     */
    public Future<Void> reassociateAndBindToGroup(Map<String, String> measurementIdsOldGroupMap, String measurementId) {
        // A null SamplerManager gives a failed future instead of a NullPointerException.
        if(samplerManager == null){
            return Future.failedFuture("SamplerManager not initialized. Could not associate and bind measurements");
        }
        String group = measurementIdsOldGroupMap.get(measurementId);
        // A measurement with no recorded previous group cannot be rebound.
        if(group == null){
            return Future.failedFuture("No previous group found for measurement. Could not re-associate " + measurementId);
        }
        // The creation map entry is rolled back before binding again, so the association starts
        // from a clean state.
        timeSeriesStorage.rollbackDatabaseCreationMap(measurementId);
        return samplerManager.associateAndBindMeasurement(group, measurementId);
    }
}
