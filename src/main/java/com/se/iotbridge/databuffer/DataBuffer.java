package com.se.iotbridge.databuffer;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.enummapper.EnumMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.sampling.SamplerForumServiceImpl;
import com.se.iotbridge.historization.export.web.router.ITimeSeriesDataExporter;
import com.se.iotbridge.publisher.measure.MeasurementPoint;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import forum.model.historization.MigrationStatus;

import io.vertx.core.Future;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * The simple data buffer, used when the local energy server feature is off. Samples are kept in
 * memory, in time order, until the legacy publisher has sent them. It keeps no files, so the
 * database, RRD and migration members answer as a storage without files.
 * <p>
 * The publisher reads in rounds, as with DequeueTimeSeriesDataBase: a round takes the samples newer
 * than the last publication timestamp up to the previous whole minute and hands them out in chunks.
 * The last publication timestamp moves only once the round is fully handed out, and the samples up
 * to it then leave the buffer. Timestamps are epoch seconds.
 */
public class DataBuffer extends AbstractTimeSeriesStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataBuffer.class);

    private static class Sample {
        final String measurementId;
        final DataSamplingPeriod period;
        final long time;
        final double value;

        Sample(String measurementId, DataSamplingPeriod period, long time, double value) {
            this.measurementId = measurementId;
            this.period = period;
            this.time = time;
            this.value = value;
        }
    }

    /**
     * Keyed by epoch second in ascending order, so streaming the values yields samples in time
     * order; samples of one key keep arrival order.
     */
    private final TreeMap<Long, List<Sample>> samples = new TreeMap<>();
    // Samples of the current round not yet handed out
    private final LinkedList<Sample> round = new LinkedList<>();
    /**
     * Starts at 0, so the first round takes every buffered sample up to the previous whole minute.
     */
    private long lastPublicationTimestamp;
    private long initialMeasurementRecordTimeStamp;
    private SamplerManager samplerManager;

    public DataBuffer() {
        initEnumMapper(new EnumMapper());
        deserializeEnumNumericMappingFile();
    }

    /**
     * enumMapper is static, so each new DataBuffer replaces the mapper for all instances; the lock
     * is the class, not the instance.
     */
    private static synchronized void initEnumMapper(EnumMapper mapper) {
        enumMapper = mapper;
    }

    /**
     * The sampler gives the time in epoch minutes.
     */
    @Override
    public synchronized Future<Void> asyncEnqueue(long timestamp, DataSamplingElement dataSamplingElement, double value, DataType dataType) {
        // Example: minute 28,000,000 becomes second 1,680,000,000, the unit of every other
        // timestamp here.
        long time = timestamp * 60;
        // For FLOAT the value passes through float and back, so 0.1 is stored as
        // 0.10000000149011612.
        samples.computeIfAbsent(time, t -> new ArrayList<>()).add(new Sample(dataSamplingElement.getForumID(),
                dataSamplingElement.getTimeSlot(), time, dataType == DataType.FLOAT ? (float) value : value));
        return Future.succeededFuture();
    }

    /**
     * Samples stay in memory, so there is nothing to write.
     */
    @Override
    public Future<Void> writeIntervalDataToDisk(long systemTime) {
        return Future.succeededFuture();
    }

    @Override
    public synchronized Future<Void> clearAll() {
        samples.clear();
        round.clear();
        // The enum mapping goes too, while lastPublicationTimestamp is kept.
        enumMapper.cleanupEnumMap();
        LOGGER.info("Successfully flush all data in data-buffer");
        return Future.succeededFuture();
    }

    @Override
    public ForumService buildCompatibleForumService(RedisDatabase redisDatabase, SamplerManager samplerManager) {
        this.samplerManager = samplerManager;
        return new SamplerForumServiceImpl(redisDatabase, samplerManager);
    }

    /**
     * Gives at most chunkSize samples of the round, in time order. Offsets are milliseconds from
     * the first one, which is also the reference timestamp. CSV publishes one file per device and
     * sampling period, so a CSV chunk holds only samples of the first sample's group.
     */
    @Override
    public synchronized Future<Iterator<StorageMeasurementObject>> getStorageMeasurementObjectIterator(int chunkSize,
                                                                                                     RedisPublisherSettings setting) {
        // A new round is filled only once the previous one is fully handed out; samples enqueued
        // meanwhile wait for the next round.
        if (round.isEmpty()) {
            // Example: at 10:05:42 end is 10:04:00, so samples stamped 10:05:00 wait for a later
            // round.
            long end = Instant.now().truncatedTo(ChronoUnit.MINUTES).getEpochSecond() - 60;
            // subMap throws IllegalArgumentException when the lower key exceeds the upper one, as
            // after a publication timestamp later than end.
            if (end > lastPublicationTimestamp) {
                // The lower bound is exclusive: a sample at lastPublicationTimestamp was already
                // published.
                samples.subMap(lastPublicationTimestamp, false, end, true).values().forEach(round::addAll);
            }
        }
        // An absent format counts as not CSV, so the chunk may mix groups.
        boolean byGroup = setting.getFormat().map(RedisPublisherSettings.CSV::equals).orElse(false);
        String group = byGroup && !round.isEmpty() ? groupOf(round.getFirst()) : null;
        // With nothing left to read, the next record can only come from now on.
        initialMeasurementRecordTimeStamp = round.isEmpty() ? Instant.now().getEpochSecond() : round.getFirst().time;
        List<StorageMeasurementObject> chunk = new ArrayList<>();
        // Samples of other groups are skipped but stay in the round, in order, for later chunks; a
        // chunkSize of 0 or less gives an empty chunk.
        for (Iterator<Sample> it = round.iterator(); it.hasNext() && chunk.size() < chunkSize; ) {
            Sample sample = it.next();
            if (group == null || group.equals(groupOf(sample))) {
                // Removed as it is handed out, so each sample is given once per round.
                it.remove();
                // The first sample always belongs to its own group, so offsets are never negative;
                // reference 1,680,000,000 and time 1,680,000,120 give 120,000 ms.
                chunk.add(new StorageMeasurementObject(sample.measurementId, valueOf(sample.measurementId, sample.value),
                        (sample.time - initialMeasurementRecordTimeStamp) * 1000, initialMeasurementRecordTimeStamp));
            }
        }
        LOGGER.debug("Dequeue {0} samples, {1} left in the round", chunk.size(), round.size());
        return Future.succeededFuture(chunk.iterator());
    }

    private static String groupOf(Sample sample) {
        // Without a device prefix the whole id is used, so such a sample forms its own group with
        // its period.
        return ForumServiceUtility.getDeviceIdPrefix(sample.measurementId).orElse(sample.measurementId) + sample.period;
    }

    /**
     * Enum samples are stored as their number and read back as their string.
     */
    private Object valueOf(String measurementId, double value) {
        return isEnumMeasurement(measurementId) ? getMappingString(measurementId, value) : value;
    }

    /**
     * Ignored while the round is still being handed out, so a failed run publishes the whole round
     * again.
     */
    @Override
    public synchronized Future<Void> setLastPublicationTimestamp(Long timestamp) {
        if (round.isEmpty()) {
            // timestamp is unboxed here, so it must not be null.
            LOGGER.debug("New lastPublication timestamp : {0}", Instant.ofEpochSecond(timestamp));
            lastPublicationTimestamp = timestamp;
            // Inclusive: samples at the new timestamp leave too, and so does any unread sample at
            // or before it if the timestamp lies past the round's end.
            samples.headMap(timestamp, true).clear();
        }
        return Future.succeededFuture();
    }

    @Override
    public synchronized long getLastPublicationTimestamp() {
        return lastPublicationTimestamp;
    }

    @Override
    public synchronized long getInitialMeasurementRecordTimeStamp() {
        return initialMeasurementRecordTimeStamp;
    }

    @Override
    public synchronized Future<Boolean> hasMoreData() {
        return Future.succeededFuture(!round.isEmpty());
    }

    /**
     * The next read starts a new round from the last publication timestamp.
     */
    @Override
    public synchronized void resetDequeueData() {
        LOGGER.debug("Reset data buffer dequeue");
        // The samples stay in the map, so ones handed out but not yet confirmed come back in the
        // next round.
        round.clear();
    }

    /**
     * Points after startTime up to endTime.
     */
    @Override
    public synchronized Future<List<MeasurementPoint>> getData(String elementId, long startTime, long endTime, boolean reverse) {
        // Scans every buffered sample; the result is in time order, or newest first with reverse.
        List<MeasurementPoint> points = samples.values().stream().flatMap(List::stream)
                .filter(sample -> sample.measurementId.equals(elementId) && sample.time > startTime && sample.time <= endTime)
                .map(sample -> new MeasurementPoint(elementId, sample.time, valueOf(elementId, sample.value)))
                .collect(Collectors.toList());
        if (reverse) {
            Collections.reverse(points);
        }
        return Future.succeededFuture(points);
    }

    /**
     * Null when the buffer holds no sample of the element.
     */
    @Override
    public synchronized Future<Long> getFirstTimeStamp(String elementId) {
        // The first match is the earliest, since the map iterates in time order.
        return Future.succeededFuture(samples.values().stream().flatMap(List::stream)
                .filter(sample -> sample.measurementId.equals(elementId))
                .map(sample -> sample.time).findFirst().orElse(null));
    }

    @Override
    public void setHealthState(HealthState healthState) {
        // Not used by the buffer
    }

    @Override
    public void setRedisClient(RedisDatabase redisClient) {
        // The buffer keeps nothing in Redis
    }

    @Override
    public Future<Void> deleteDatabase(String databaseName) {
        return Future.succeededFuture();
    }

    @Override
    public boolean doWeCreateDefaultSampleGroup() {
        return false;
    }

    @Override
    public void HandleDeviceDeletion(String deviceId) {
        // No database to prepare for deletion
    }

    @Override
    public boolean migrateDatabaseRRA(String dbName) {
        return true;
    }

    /**
     * Without files there is nothing to create or migrate: the measurements are only associated to
     * the group.
     */
    @Override
    public Future<Void> processDatabase(String groupId, List<String> elementIds) {
        // Needs buildCompatibleForumService to have run first, as samplerManager is null before.
        return samplerManager.associateAndBindMeasurements(groupId, elementIds);
    }

    @Override
    public boolean isSamplesDatabaseMigrationInProgress() {
        return false;
    }

    @Override
    public MigrationStatus.Value getMigrationStatus() {
        return MigrationStatus.Value.IDLE;
    }

    @Override
    public Double getMigrationProgress() {
        return 100.0;
    }

    @Override
    public List<String> getListRrdFiles() {
        return Collections.emptyList();
    }

    @Override
    public Optional<ITimeSeriesDataExporter> getCSVExportManager() {
        return Optional.empty();
    }

    @Override
    public boolean isTimetMigrationNeeded() {
        return false;
    }

    @Override
    public Future<Void> migrateTimetDatabase() {
        return Future.succeededFuture();
    }

    @Override
    public Future<String> getFlushOccurrence() {
        return Future.succeededFuture("N/A");
    }
}
