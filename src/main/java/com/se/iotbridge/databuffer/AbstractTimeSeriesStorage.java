package com.se.iotbridge.databuffer;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.interfaces.AppendApi;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;
import com.se.iotbridge.enummapper.EnumMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.historization.export.web.router.ITimeSeriesDataExporter;
import com.se.iotbridge.topology.TopologyManager;

import forum.model.historization.MigrationStatus;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Base for the time-series buffers, which act both as a vertx verticle and as the append and
 * dequeue storage. Concrete classes are built by name through buildBuffer, so each one needs a
 * public no-argument constructor.
 */
public abstract class AbstractTimeSeriesStorage extends AbstractVerticle implements AppendApi, DequeueApi {

    public static final String RRD_FILE_EXTENSION = ".rrd";
    /**
     * Static and shared by every instance, so enum mappings loaded or deleted through one buffer
     * show up in all of them. It is set from outside this class and must be set before any enum
     * method here is called.
     */
    public static EnumMapper enumMapper;
    private TopologyManager topologyManager;
    public static final String VIRTUAL_MEASUREMENT_MAP = "VirtualMeasurementMap";

    /**
     * protected constructor.
     */
    protected AbstractTimeSeriesStorage() {

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractTimeSeriesStorage.class);

    /**
     * Check if there is an ongoing migration.
     *
     * @param dataBuffer the data buffer to check
     * @param serviceResponse the service response handler
     * @return true in case of an ongoing migration
     */
    public static boolean isMigrationInProgress(AbstractTimeSeriesStorage dataBuffer,
                                                Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        // On true, the caller's handler has already received the migration-in-progress status, so
        // the caller should stop and not respond a second time.
        if (dataBuffer.isSamplesDatabaseMigrationInProgress()) {
            ForumServiceUtility.respondServiceStatus(serviceResponse,
                ForumStatusEnum.APP_ERR_DATABASE_MIGRATION_IN_PROGRESS.getStatusName());
            return true;
        }
        return false;
    }


    /**
     * Deserialize the mapping between each device ID and its enum elements
     */
    protected void deserializeEnumNumericMappingFile() {
        // A failed load is only logged. Startup continues, and later lookups insert fresh mappings
        // as needed.
        if (!enumMapper.loadEnumMappingDataFile()) {
            LOGGER.error("Failed to load hash file for the enum mapping");
        }
    }

    /**
     * Build instance of buffer.
     *
     * @param bufferClassName buffer class name.
     * @return instance of data buffer
     * @throws InstantiationException in case of error
     */
    public static AbstractTimeSeriesStorage buildBuffer(String bufferClassName) throws InstantiationException {
        try {
            // The name must be fully qualified, and the class must extend this one, or the cast
            // below throws ClassCastException, which is not caught here.
            Class<?> bufferClass = Class.forName(bufferClassName);
            Constructor<?> bufferClassConstructor = bufferClass.getConstructor();
            return (AbstractTimeSeriesStorage) bufferClassConstructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException |
            IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            // Every reflective failure is reduced to an InstantiationException carrying only the
            // class name, so the cause survives only in this log entry.
            LOGGER.error("exception building buffer class with name: {0}", ex, bufferClassName);
            throw new InstantiationException(bufferClassName);
        }
    }

    /**
     * Set Health State.
     *
     * @param healthState the health state
     */
    abstract public void setHealthState(HealthState healthState);

    /**
     * Set Redis client.
     *
     * @param redisClient Redis client
     */
    abstract public void setRedisClient(RedisDatabase redisClient);

    /**
     * Delete the database cache files.
     *
     * @param databaseName name of the database.
     * @return succeeded future if success otherwise failed future.
     */
    abstract public Future<Void> deleteDatabase(String databaseName);

    /**
     *  Clean the database files of the given device IDs.
     * @param robj       The redis database
     * @param deviceIds  The device IDs whose files will be cleaned
     */
    public Future<Integer> cleanDbFiles(RedisDatabase robj, List<String> deviceIds) {
        // Default for storages without per-device files: nothing is cleaned, and the count
        // reported is zero.
        return Future.succeededFuture(0);
    }

    /**
     * Default no-op for storages that keep no removed databases to purge.
     */
    public Future<Void> deleteRemovedDatabase(RedisDatabase robj) {
        return Future.succeededFuture();
    }
    /**
     *  Move database cache files to a specific folder
     *
     * @param deviceIdsPrefix  The prefixes of device IDs that will be moved
     * @param measurements    the measurements of device IDs that will be moved
     */
    public Future<Boolean> moveDbFiles(List<String> deviceIdsPrefix, List<String> measurements) {
        // Default reports success without moving anything. Subclasses with on-disk files override
        // it.
        return Future.succeededFuture(true);
    }


    /**
     * Clean the enum cached data for the given device IDs and measurements
     *
     * @param deviceIds The device IDs to delete their enums data
     * @param measurements The measurements to delete their enums data
     * @return The size of the new enum data after the delete operation
     */
    public int cleanEnumMap(Iterable<String> deviceIds, Collection<?> measurements) {
        // Enum keys are the device ID joined directly with the measurement, with no separator.
        // Device "d1" and measurement "m2" give key "d1m2". The measurements' toString values form
        // the keys.
        deviceIds.forEach(deviceId -> measurements.stream()
                .map(m -> deviceId + m)
                .forEach(e -> enumMapper.deleteEnumElement(e))
        );
        // Everything is serialized once, after all deletions, so the returned size reflects the
        // whole batch.
        return enumMapper.serialize();
    }

    /**
     * Decide if the default sample group is created.
     * @return true to create the default sample group
     */
    abstract public boolean doWeCreateDefaultSampleGroup();

    /**
     * Special actions before deleting the database.
     * @param deviceId device id
     */
    abstract public void HandleDeviceDeletion(String deviceId);

    /**
     *
     * @param element Either the element id or the element id + flipped state
     * @param value   If this is an enum, the enum name
     * @return the mapping of the enum name to a integer.
     */
    public Double getNumericValue(String element, String value) {
        // This is not a pure lookup. An unseen enum name is given a new number and added to the
        // in-memory map, and it persists only on the next serialize.
        return enumMapper.getNumericMappingAndInsertMappingIfNotFound(element, value);
    }

    /**
     * Serialize enum mapping in-memory data in the storage.
     */
    public void serializeInMemoryData() {
        enumMapper.serialize();
    }

    /**
     * Get the element ID without the type and the column character.
     * If the element ID does not contain ':' it is returned as is.
     *
     * @param elementId the element ID with the type and columns
     * @return the element ID without its last ':' segment and without its first ':' character
     */
    public static String  getElementIdWithoutType(String elementId) {
        String elementIdWithoutType = null;
        if (elementId.contains(":")) {
            // The last ':' segment is cut off first, and then only the first remaining ':' is
            // removed. For example, ":dev:meas:F" gives "dev:meas" and "a:b:c" gives "ab". A null
            // elementId throws NullPointerException.
            elementIdWithoutType = elementId.substring(0, elementId.lastIndexOf(":")).replaceFirst(":", "");
        } else {
            elementIdWithoutType = elementId;
        }
        return elementIdWithoutType;
    }

    /**
     * Does the element ID has a valid enum ?
     *
     * @param elementId to investigate
     * @return true if the element has a valid enum
     */
    public boolean isEnumMeasurement(String elementId) {
        return enumMapper.isEnumMeasurement(elementId);
    }

    /**
     * Return the enum string for the given key "element" and the given  value "number".
     *
     * @param element the formatted measurement name "deviceID + measurementID + true if the element is flipped"
     * @param num the numerical value of the enum
     * @return the corresponding enum here.
     */
    public String getMappingString(String element, Double num) {
        return enumMapper.getMappingString(element, num);
    }

    /**
     * Delete all the cache related to the given deviceID and save the in-memory deletion
     * to the persistent storage then serialize the new in-memory data.
     *
     * @param deviceId the deviceID to delete its corresponding enum data.
     */
    public void deleteAndSerialize(String deviceId) {
        // Deletion happens in memory first, and the serialize call that follows writes it to
        // persistent storage.
        enumMapper.deleteEnumElementsForDevice(deviceId);
        serializeInMemoryData();
    }

    /**
     * Get the enum map in string format
     *
     * @return the enum map in string format
     */
    public String getEnumMap() {
        return enumMapper.getElementEnumMap();
    }

    public TopologyManager getTopologyManager() {
        return topologyManager;
    }

    public void setTopologyManager(TopologyManager topologyManager) {
        this.topologyManager = topologyManager;
    }

    /**
     * Attempt to migrate the round-robin archive of the given database.
     *
     * @param dbName the name of the database to apply migration on.
     * @return if migration is successful
     */
    public abstract boolean migrateDatabaseRRA(String dbName);

    /**
     * Process the specified database.
     *
     * @param dbPath the database path.
     * @param fileNames names of the rrd files.
     * @return a void future.
     */
    public abstract Future<Void> processDatabase(String dbPath, List<String> fileNames);

    /**
     * Is Samples database migration in progress or not.
     *
     * @return database migration status
     */
    public abstract boolean isSamplesDatabaseMigrationInProgress();

    /**
     * Get database migration status.
     *
     * @return database migration status
     */
    public abstract MigrationStatus.Value getMigrationStatus();

    /**
     * Get database migration progress.
     *
     * @return database migration progress.
     */
    public abstract Double getMigrationProgress();

    /**
     * get Rrd files names
     *
     * @return a list of Rrd files names
     */
    public abstract List<String> getListRrdFiles();

    public abstract Optional<ITimeSeriesDataExporter> getCSVExportManager();

    /**
     * Is timetTimeSeries migration needed or not.
     *
     * @return boolean
     */
    public abstract boolean isTimetMigrationNeeded();

    /**
     * Migrate timet time series samples to rrd.
     *
     * @return void future
     */
    public abstract Future<Void> migrateTimetDatabase();

    /**
     * Get the flush occurrence.
     *
     * @return future of the flush occurrence.
     */
    public abstract Future<String> getFlushOccurrence();
}
