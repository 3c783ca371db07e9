/*
 * Walks one device and sampling-period group in time chunks, so a long range is not fetched in one
 * go. Each chunk is read through DequeueTimeSeriesDataBase.loadStorageElements starting at
 * nextBeginTimestamp; the constructor and next() load further chunks whenever the current one is
 * spent, skipping empty ones until endTimestamp is reached or the chunk length is zero.
 */
package com.se.iotbridge.historization;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.historization.jni.INativeTimeSeries;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;

import java.time.Instant;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DequeueTsDbIterator implements Iterator<StorageMeasurementObject> {

  private static final Logger LOGGER = LoggerFactory.getLogger(DequeueTsDbIterator.class);

  static final long MAX_VALUE_IN_CHUNK = 1000;

  DequeueTimeSeriesDataBase dequeueDatabase;
  List<String> filteredListRrdFiles;
  String deviceIdPrefix;
  Integer period;
  long beginTimestamp;
  long endTimestamp;
  long durationInMinute;
  INativeTimeSeries nativeTimeSeriesObject;
  AbstractTimeSeriesStorage timeSeriesDb;

  /**
   * Start of the next chunk to load, in epoch seconds; advances by chunkDuration minutes after
   * each load.
   */
  long nextBeginTimestamp;

  /**
   * Chunk length in minutes, fixed once in the constructor.
   */
  long chunkDuration;

  Set<StorageMeasurementObject> currentChunk;
  Iterator<StorageMeasurementObject> currentIterator;

  public DequeueTsDbIterator(DequeueTimeSeriesDataBase dequeueDatabase,
      List<String> filteredListRrdFiles, String deviceIdPrefix, Integer period, long beginTimestamp,
      long endTimestamp, long durationInMinute, INativeTimeSeries nativeTimeSeriesObject,
      AbstractTimeSeriesStorage timeSeriesDb) {
    this.dequeueDatabase      = dequeueDatabase;
    this.filteredListRrdFiles = filteredListRrdFiles;
    this.deviceIdPrefix       = deviceIdPrefix;
    this.period               = period;
    this.beginTimestamp       = beginTimestamp;
    this.endTimestamp         = endTimestamp;
    this.durationInMinute     = durationInMinute;
    this.nativeTimeSeriesObject = nativeTimeSeriesObject;
    this.timeSeriesDb         = timeSeriesDb;

    nextBeginTimestamp        = this.beginTimestamp;
    if (filteredListRrdFiles.isEmpty()) {
      chunkDuration           = durationInMinute;
    } else {
      // Period times 1000 shared among the group's files, then capped at durationInMinute: period
      // 60 with 4 files gives 15000, capped to 10 for a 10-minute duration. A result of zero, as
      // when the file count exceeds period times 1000, stops any further chunk loading.
      chunkDuration           = (((long) period) * 1000) / filteredListRrdFiles.size();
      if (chunkDuration > durationInMinute) {
        chunkDuration         = durationInMinute;
      }
    }
    // The first non-empty chunk is loaded eagerly, so hasNext is accurate right after construction.
    loadNextChunk();
    while (!hasNext() && chunkDuration > 0 && nextBeginTimestamp < endTimestamp) {
      loadNextChunk();
    }
  }

  @Override
  public boolean hasNext() {
    if (currentIterator == null) {
      return false;
    }
    return currentIterator.hasNext();
  }

  /**
   * When no data is left the current iterator is an empty one, so this throws
   * NoSuchElementException.
   */
  @Override
  public StorageMeasurementObject next() {
    StorageMeasurementObject next = currentIterator.next();
    // Loads the following chunks as soon as the current one runs out, skipping empty chunks
    // until data is found or the end timestamp is reached.
    while (!hasNext() && chunkDuration > 0 && nextBeginTimestamp < endTimestamp) {
      loadNextChunk();
    }
    return next;
  }

  /**
   * The last chunk is shortened to the whole minutes left, rounded down: 90 seconds left reads 1
   * minute. Once nextBeginTimestamp reaches endTimestamp an empty iterator is installed so hasNext
   * turns false.
   */
  private void loadNextChunk() {
    if (nextBeginTimestamp < endTimestamp) {
      LOGGER.trace("load next chunk from {0}", Instant.ofEpochSecond(nextBeginTimestamp));
      currentChunk  = dequeueDatabase.loadStorageElements(filteredListRrdFiles, deviceIdPrefix,
        period, nextBeginTimestamp, Math.min(chunkDuration, (endTimestamp - nextBeginTimestamp) / 60),
        nativeTimeSeriesObject, timeSeriesDb);
      currentIterator = currentChunk.iterator();
      nextBeginTimestamp += chunkDuration *60;
    } else {
      LOGGER.trace("No more data: {0} >= {1}", nextBeginTimestamp, endTimestamp);
      currentChunk    = new HashSet<>();
      currentIterator = currentChunk.iterator();
    }
  }

}
