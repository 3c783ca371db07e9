/*
 * Reads buffered measurement values back out of the native time-series files in rounds, so they
 * can be published. A round starts when every listed file has been read: resetNbDequeueFiles
 * clears the read list and fixes startPublicationTimestamp, the round's upper bound. Within a
 * round, each call reads files not yet in listFileAlreadyDequeue from lastPublicationTimestamp
 * onwards, either up to 25 files at once or one device and sampling-period group at a time through
 * DequeueTsDbIterator, which pulls its chunks back through loadStorageElements. Every dequeue
 * fetch goes through getStorageMeasurementObjectFromRrdFile, which marks the file as read and
 * turns each record into a StorageMeasurementObject whose offset is measured from
 * firstPublicationTimestamp.
 */
package com.se.iotbridge.historization;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.databuffer.utilities.SamplingUtilities;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.historization.jni.INativeTimeSeries;
import com.se.iotbridge.historization.metadata.ITimeSeriesMeasurementStorageInfo;
import com.se.iotbridge.historization.storage.AggregationFunctions;
import com.se.iotbridge.historization.streams.CSVExportHelper;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class is used to read the temporary data base. It uses a JNI call to read data from the
 * measurement files. The result is an iterator over the read elements.
 */
public class DequeueTimeSeriesDataBase {

  private static final Logger LOGGER = LoggerFactory.getLogger(DequeueTimeSeriesDataBase.class);

  /**
   * Base name shared by the cache file and its backup, which differ only by the .txt and .bak
   * extensions.
   */
  private static final String LAST_PUBLICATION_FILE_NAME = "lastDataPublicationTimestamp";

  /**
   * Both paths are resolved once, in the constructor, from the cache directory returned by
   * FileSystemUtils.getCachePath(false).
   */
  private final String SERIALIZED_FILE_PATH;
  private final String SERIALIZED_FILE_BACK_PATH;

  // timestamp from which the values are read
  private long firstPublicationTimestamp = (long) 0;

  // timestamp used as the beginning of the next dequeue
  private long lastPublicationTimestamp;

  // upper bound of the values read during the current dequeue round
  private long startPublicationTimestamp;

  /**
   * Cap on files read by one call of getStorageMeasurementObjectIterator; the remaining unread
   * files are picked up by later calls of the same round.
   */
  private static final int MAX_READ_SIZE = 25;

  /**
   * Names of files already read in the current round; emptied only by resetNbDequeueFiles. Checked
   * with List.contains, so each lookup scans the whole list.
   */
  private List<String> listFileAlreadyDequeue = new ArrayList<>();
  /**
   * Every measurement file from the latest listing, refreshed from CSVExportHelper on each dequeue
   * call; hasMoreData compares it against the read list.
   */
  private List<String> listRrdFiles = new ArrayList<>();
  /**
   * Sampling period per file-system-safe measurement id, loaded once per round and used to decide
   * which files belong to the same group.
   */
  private Map<String, Integer> measurementsSamplingPeriod = new HashMap<>();

  public DequeueTimeSeriesDataBase() {
    SERIALIZED_FILE_PATH =
        FileSystemUtils.getCachePath(false) + "/" + LAST_PUBLICATION_FILE_NAME + ".txt";
    SERIALIZED_FILE_BACK_PATH =
        FileSystemUtils.getCachePath(false) + "/" + LAST_PUBLICATION_FILE_NAME + ".bak";
  }

  /**
   * True while some listed file is still unread in this round. With an empty listRrdFiles, as
   * before the first call or right after a reset, it returns false, which makes the next dequeue
   * call start a new round.
   */
  public Boolean hasMoreData() {
    return listRrdFiles.stream()
        .anyMatch(f -> !listFileAlreadyDequeue.contains(f));
  }

  /**
   * This function gets a list of files to read and reads data in them from the begin timestamp
   * over the given duration. All the StorageMeasurementObject are stored in order in the
   * structure.
   * 
   * @param durationInMinute length of the read time range
   * 
   * @return An iterator to access data
   */
  public Future<Iterator<StorageMeasurementObject>> getStorageMeasurementObjectIterator(
      long durationInMinute, Vertx vertx, INativeTimeSeries nativeTimeSeriesObject,
      AbstractTimeSeriesStorage timeSeriesDb) {
    // Starting a new round before the file list is refreshed moves the round's upper bound to the
    // previous whole minute and forgets which files were read.
    if (Boolean.FALSE.equals(hasMoreData())) {
      resetNbDequeueFiles();
    }

    // This is the list of all the files (so all the measurement that has been created)
    listRrdFiles = CSVExportHelper.getMeasurements(vertx);
    LOGGER.debug("[getStorageMeasurementObjectIterator] listRrdFiles {0}", listRrdFiles);

    // If there is no file, the last publication timestamp is reset to the current date
    if (listRrdFiles.isEmpty()) {
      resetLastPublicationTimestampFiles();
    }

    // the read starts from the lastPublicationTimestamp
    setFirstPublicationTimestamp(lastPublicationTimestamp);

    // Only the first 25 unread files in listing order are read, and each is marked as read by the
    // fetch. Values from all of them are merged and sorted by offset; the LinkedHashSet keeps that
    // order while dropping values that StorageMeasurementObject's equals treats as duplicates. NaN
    // values are removed in this path.
    Set<StorageMeasurementObject> listValues = listRrdFiles.stream()
        // filter the element which has already been dequeued
        .filter(fileName -> !listFileAlreadyDequeue.contains(fileName))
        // keep a maximum of files to be read
        .limit(MAX_READ_SIZE)
        // read every files and extract all values
        .map(fileName -> getStorageMeasurementObjectFromRrdFile(fileName, nativeTimeSeriesObject,
            firstPublicationTimestamp, durationInMinute, timeSeriesDb, true))
        .flatMap(Collection::stream).sorted(Comparator.comparing(StorageMeasurementObject::getOffset))
        .collect(Collectors.toCollection(LinkedHashSet::new));
    LOGGER.debug("[getStorageMeasurementObjectIterator] listFileAlreadyDequeue {0}", listFileAlreadyDequeue);

    if (listValues.isEmpty()) {
      LOGGER.debug("Nothing to dequeue from buffer");
    }

    // The whole batch is already in memory, so the future is completed at once.
    return Future.succeededFuture(listValues.iterator());
  }

  /**
   * Dequeues one group per call: the unread files sharing the first unread file's sampling period
   * and device prefix. The period map is fetched asynchronously only when empty, which is the case
   * at the start of each round because it is cleared together with the read list.
   */
  public Future<Iterator<StorageMeasurementObject>> getStorageMeasurementObjectIteratorBySamplingGroup(
      long durationInMinute, Vertx vertx, INativeTimeSeries nativeTimeSeriesObject,
      AbstractTimeSeriesStorage timeSeriesDb) {
    if (Boolean.FALSE.equals(hasMoreData())) {
      resetNbDequeueFiles();
      measurementsSamplingPeriod.clear();
    }

    if (measurementsSamplingPeriod.isEmpty()) {
      return SamplingUtilities.getMapMeasurementsSamplingPeriod()
          .compose(mapMeasurementsSamplingPeriod -> {
            measurementsSamplingPeriod = mapMeasurementsSamplingPeriod;
            return getSamplesByDeviceAndSamplingGroup(durationInMinute, vertx, nativeTimeSeriesObject,
                timeSeriesDb);
          });
    } else {
      return getSamplesByDeviceAndSamplingGroup(durationInMinute, vertx, nativeTimeSeriesObject,
          timeSeriesDb);
    }
  }

  private Future<Iterator<StorageMeasurementObject>> getSamplesByDeviceAndSamplingGroup(
      long durationInMinute, Vertx vertx, INativeTimeSeries nativeTimeSeriesObject,
      AbstractTimeSeriesStorage timeSeriesDb) {

    // Re-listed on every call, so files created during a round join that round without restarting
    // it.
    listRrdFiles = CSVExportHelper.getMeasurements(vertx);

    List<String> filteredListRrdFiles = listRrdFiles.stream()
        .filter(fileName -> !listFileAlreadyDequeue.contains(fileName))
        .collect(Collectors.toList());
    if (filteredListRrdFiles.isEmpty()) {
      return Future.succeededFuture(Collections.emptyIterator());
    }

    // The first unread file in listing order chooses the group for this call.
    String filename = filteredListRrdFiles.get(0);
    String firstMeasurementId = ForumServiceUtility.getFileSystemSafeMeasurementId(filename, true);
    Integer period = measurementsSamplingPeriod.get(firstMeasurementId);
    // A file with no known period is marked as read and skipped, and this call returns no data
    // instead of moving on to the next file.
    if (period == null) {
      listFileAlreadyDequeue.add(filename);
      return Future.succeededFuture(Collections.emptyIterator());
    }

    Optional<String> deviceIdPrefix = ForumServiceUtility.getDeviceIdPrefix(firstMeasurementId);
    if (!deviceIdPrefix.isPresent()) {
      // The file is marked as read, so the next call moves on to the following file.
      listFileAlreadyDequeue.add(filename);
      return Future.failedFuture("Fail to filter measurements by device");
    }

    // Each call restarts from lastPublicationTimestamp; the group's end bound below is derived
    // from it.
    setFirstPublicationTimestamp(lastPublicationTimestamp);

    // Never past the round's bound. Example: first = 1000 and a 10-minute duration give 1600; with
    // startPublicationTimestamp at 1300 the end becomes 1300.
    long endPublicationTimestamp = Math.min(startPublicationTimestamp,
        firstPublicationTimestamp + durationInMinute * 60);

    LOGGER.trace("get iterator for {0} with begin time {1} and end time {2}", deviceIdPrefix.get(),
        Instant.ofEpochSecond(firstPublicationTimestamp),
        Instant.ofEpochSecond(endPublicationTimestamp));

    // The iterator reads the group lazily in time chunks, calling loadStorageElements back on this
    // object.
    return Future.succeededFuture(new DequeueTsDbIterator(this, filteredListRrdFiles,
        deviceIdPrefix.get(), period, firstPublicationTimestamp, endPublicationTimestamp,
        durationInMinute, nativeTimeSeriesObject, timeSeriesDb));
  }

  /**
   * Reads one time chunk of a group: keeps files whose period equals period and whose measurement
   * id contains deviceIdPrefix, fetches each from beginTimestamp with NaN values kept, and sorts
   * by offset then measurement id so values of the same instant stay together. Files whose period
   * is unknown are marked as read and left out.
   */
  public Set<StorageMeasurementObject> loadStorageElements(List<String> filteredListRrdFiles,
      String deviceIdPrefix, Integer period, long beginTimestamp, long durationInMinute,
      INativeTimeSeries nativeTimeSeriesObject, AbstractTimeSeriesStorage timeSeriesDb) {
    return filteredListRrdFiles.stream().filter(fileName -> {
      String measurementId = ForumServiceUtility.getFileSystemSafeMeasurementId(fileName, true);
      if (measurementsSamplingPeriod.get(measurementId) == null) {
        LOGGER.info("Error : {0} not found", measurementId);
        listFileAlreadyDequeue.add(fileName);
        return false;
      } else {
        return period.equals(measurementsSamplingPeriod.get(measurementId))
            && measurementId.contains(deviceIdPrefix);
      }
    }).map(
        fileName -> getStorageMeasurementObjectFromRrdFile(fileName, nativeTimeSeriesObject,
            beginTimestamp, durationInMinute, timeSeriesDb, false))
        .flatMap(Collection::stream)
        .sorted(Comparator.comparing(StorageMeasurementObject::getOffset)
            .thenComparing(StorageMeasurementObject::getMeasurementId))
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Fetches one file from beginTimeSerie over durationInMinute minutes with the LAST aggregation,
   * clamped to the round's upper bound. Example: begin 1000 and 10 minutes give 1600, lowered to
   * 1300 when startPublicationTimestamp is 1300. The file is marked as read only after a
   * successful fetch; on an inverted range or any exception it returns an empty set and the file
   * stays unread.
   */
  private Set<StorageMeasurementObject> getStorageMeasurementObjectFromRrdFile(String fileName,
      INativeTimeSeries nativeTimeSeriesObject, long beginTimeSerie, long durationInMinute,
      AbstractTimeSeriesStorage timeSeriesDB, boolean removeNaN) {

    long endTimeSerie = beginTimeSerie + durationInMinute * 60;
    if (endTimeSerie > startPublicationTimestamp) {
      // never read past the upper bound of the current dequeue round
      endTimeSerie = startPublicationTimestamp;
    }

    try {
      String filePath = ITimeSeriesMeasurementStorageInfo.getFilePath(fileName);
      
      // the fetch is not possible when the begin time is after the end time
      if (beginTimeSerie > endTimeSerie) {
        LOGGER.error("End time ({0}) is earlier than begin ({1}) time for fetch rrd file", endTimeSerie, beginTimeSerie);

        writeInLastPublicationFile(endTimeSerie);
        return new HashSet<>();
      }
      
      LOGGER.debug("[getStorageMeasurementObjectFromRrdFile] filePath {0} - beginTimeSerie {1} - endTimeSerie {2}", filePath, String.valueOf(beginTimeSerie), String.valueOf(endTimeSerie));
      
      String[] paramFetch = { "fetch", filePath,
          AggregationFunctions.LAST.getName(), "-s",
          String.valueOf(beginTimeSerie), "-e", String.valueOf(endTimeSerie) };

      String[] allValueFromDb = nativeTimeSeriesObject.fetchDBRecords(paramFetch);
      listFileAlreadyDequeue.add(fileName);

      // Records are converted in parallel and collected into an unordered set, so callers sort the
      // result; nulls from removed NaN values are dropped.
      Set<StorageMeasurementObject> listMeasureObjects = Arrays.stream(allValueFromDb).parallel()
          .map(valueFromDb -> getStorageMeasurementObject(fileName, timeSeriesDB, removeNaN, valueFromDb))
          .filter(Objects::nonNull).collect(Collectors.toSet());

      LOGGER.debug("[getStorageMeasurementObjectFromRrdFile] listMeasureObjects.isEmpty {0} - listRrdFiles {1} - listFileAlreadyDequeue {2}",
          listMeasureObjects.isEmpty(), listRrdFiles.size(), listFileAlreadyDequeue.size());
      if (listMeasureObjects.isEmpty() && listRrdFiles.size() == listFileAlreadyDequeue.size()) {
        // nothing was read and all files have been dequeued, so the end timestamp of the last
        // fetch becomes the last publication timestamp
        setLastPublicationTimestamp(endTimeSerie);
      }
      return listMeasureObjects;
    } catch (Exception e) {
      LOGGER.error("Fail to dequeue data from rrd file : " + fileName);
      return Collections.emptySet();
    }
  }

  /**
   * Parses one record of the form timestamp, colon, value. The offset is the distance in
   * milliseconds from firstPublicationTimestamp: a record at 1060 with a first timestamp of 1000
   * gives 60000. The value starts two characters after the colon, so one separating character is
   * skipped. NaN is either dropped by returning null or kept as Double.NaN.
   */
  private StorageMeasurementObject getStorageMeasurementObject(String measurementId,
      AbstractTimeSeriesStorage timeSeriesDB, boolean removeNaN, String valueFromDb) {
    String timestampDb = valueFromDb.substring(0, valueFromDb.indexOf(":"));
    Long offset = Math.abs(getInitialMeasurementRecordTimeStamp() - Long.parseLong(timestampDb)) * 1000;
    // the value follows the ": " separator
    String valueDb = valueFromDb.substring(valueFromDb.indexOf(":") + 2);
    if (removeNaN && valueDb.equalsIgnoreCase("NaN")) {
      return null;
    }
    double value = Double.NaN;
    if (!valueDb.equalsIgnoreCase("NaN")) {
      value = Double.parseDouble(valueDb);
    }
    StorageMeasurementObject measurement = new StorageMeasurementObject(
        measurementId, value, offset, getInitialMeasurementRecordTimeStamp());

    String localId = ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId);
    // Enum measurements replace the numeric value with its mapped string; interning lets equal
    // strings from many records share one instance.
    if (timeSeriesDB.isEnumMeasurement(localId)) {
      String nonNumericValue = timeSeriesDB.getMappingString(localId, value).intern();
      measurement.setValue(nonNumericValue);
    }
    return measurement;
  }

  /**
   * Does nothing while unread files remain in the round. Otherwise the timestamp is truncated to
   * the start of its minute, so 1690 becomes 1680, handed to writeInLastPublicationFile and, when
   * that reports success, the cache file is copied over its backup. Always returns null.
   */
  public Void setLastPublicationTimestamp(Long timestamp) {

    if (Boolean.TRUE.equals(hasMoreData())) {
      return null;
    }

    LOGGER.debug("New lastPublication timestamp : {0}", Instant.ofEpochSecond(timestamp));

    long finishedTimeStampTruncatedAtMinute = Instant.ofEpochSecond(timestamp)
        .truncatedTo(ChronoUnit.MINUTES).getEpochSecond();
    if (writeInLastPublicationFile(finishedTimeStampTruncatedAtMinute)) {
      try {
        // Backup the file
        Files.copy(Paths.get(SERIALIZED_FILE_PATH), Paths.get(SERIALIZED_FILE_BACK_PATH),
            StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        // A failed backup copy is only logged; the caller still gets null.
        LOGGER.error(e.getMessage());
      }
    }

    return null;
  }

  public long getLastPublicationTimestamp() {
    return lastPublicationTimestamp;
  }

  private boolean writeInLastPublicationFile(long timestamp) {
    return true;
  }

  /**
   * Offsets of parsed records are computed from this value, so it must be set before records are
   * read; the dequeue methods set it from lastPublicationTimestamp before each read.
   */
  public long getInitialMeasurementRecordTimeStamp() {
    return firstPublicationTimestamp;
  }

  public void setFirstPublicationTimestamp(long firstPublicationTimestamp) {
    LOGGER.debug("setFirstPublicationTimestamp to {0}", Instant.ofEpochSecond(firstPublicationTimestamp));
    this.firstPublicationTimestamp = firstPublicationTimestamp;
  }

  public void resetNbDequeueFiles() {
    listFileAlreadyDequeue.clear();
    listRrdFiles.clear();

    // Start of the previous whole minute: at 12:05:42 the bound becomes 12:04:00.
    startPublicationTimestamp = Instant.now().truncatedTo(ChronoUnit.MINUTES).getEpochSecond() - 60;
    LOGGER.debug("Reset startPublicationTimestamp to {0}", startPublicationTimestamp);
  }

  /**
   * Called when no measurement files exist, so the next read starts from the same previous-minute
   * value that resetNbDequeueFiles computes.
   */
  public void resetLastPublicationTimestampFiles() {
    // set the timestamp to the previous minute of the current date
    lastPublicationTimestamp =
        Instant.now().truncatedTo(ChronoUnit.MINUTES).getEpochSecond() - 60;

    writeInLastPublicationFile(lastPublicationTimestamp);
    LOGGER.info("Last publication time stamp reset to current date : {0} (timestamp value : {1})",
        Instant.ofEpochSecond(lastPublicationTimestamp), lastPublicationTimestamp);
  }

  /**
   * Reads one measurement between two explicit timestamps outside the dequeue round: no
   * upper-bound clamp, no read-list update, NaN always removed, and fetch order kept in a list.
   * Offsets still use firstPublicationTimestamp. An inverted range or any exception gives an empty
   * list.
   */
  public List<StorageMeasurementObject> loadData(String measurementId,
      INativeTimeSeries nativeTimeSeriesObject, long beginTimestamp, long endTimestamp,
      AbstractTimeSeriesStorage timeSeriesDB) {

    try {
      String filePath = ITimeSeriesMeasurementStorageInfo.getFilePath(measurementId);

      // the fetch is not possible when the begin time is after the end time
      if (beginTimestamp > endTimestamp) {
        LOGGER.error("End time ({0}) is earlier than begin ({1}) time for fetch rrd file",
            endTimestamp, beginTimestamp);

        return new ArrayList<>();
      }

      LOGGER.debug("filePath {0} - beginTimeSerie {1} - endTimeSerie {2}", filePath, String.valueOf(beginTimestamp), String.valueOf(endTimestamp));

      String[] paramFetch =
          { "fetch", filePath, AggregationFunctions.LAST.getName(), "-s",
              String.valueOf(beginTimestamp), "-e", String.valueOf(endTimestamp) };

      String[] allValueFromDb = nativeTimeSeriesObject.fetchDBRecords(paramFetch);

      return Arrays.stream(allValueFromDb)
          .map(valueFromDb -> getStorageMeasurementObject(measurementId, timeSeriesDB, true, valueFromDb))
          .filter(Objects::nonNull).collect(Collectors.toList());
    } catch (Exception e) {
      LOGGER.error("Fail to dequeue data from rrd file : " + measurementId);
      return Collections.emptyList();
    }
  }

}
