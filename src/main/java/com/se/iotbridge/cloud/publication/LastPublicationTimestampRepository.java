package com.se.iotbridge.cloud.publication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores the last publication timestamp of each measurement
 */
public class LastPublicationTimestampRepository {

  private static final Logger LOGGER = LoggerFactory.getLogger(LastPublicationTimestampRepository.class);

  private static final String DEFAULT = "default";

  /**
   * Converts epoch milliseconds to the epoch seconds stored in the repository.
   */
  public static final int MILLISECONDS_COEF = 1000;

  private final Vertx vertx;
  private final DequeueApi database;

  // where the values for last publication is stored
  static final String LAST_PUBLICATION_TIMESTAMP_FILE = "/var/time-series/last_publications.json";
  static final String LAST_PUBLICATION_TIMESTAMP_FILE_BAK = "/var/time-series/last_publications.json.bak";

  /**
   * Maps each measurement id, plus the "default" key, to an epoch-second timestamp.
   */
  JsonObject timestamps = new JsonObject();

  RedisPublisherSettings settings;

  /**
   * Last publication date repository
   * The current configuration must be injected
   * @param vertx for file operations
   * @param database to access oldest sample date
   * @param settings containing the publication configuration
   */
  public LastPublicationTimestampRepository(Vertx vertx, DequeueApi database, RedisPublisherSettings settings) {
    this.vertx = vertx;
    this.database = database;
    this.settings = settings;

    // The migration must run before load(), so that a freshly written JSON file is what gets
    // loaded.
    LastDataPublicationTimestampMigrator lastDataPublicationTimestampMigrator = new LastDataPublicationTimestampMigrator(this);
    lastDataPublicationTimestampMigrator.migrate();

    // Load the file
    load();
  }

  protected String getRepositoryFilename() {
    return LAST_PUBLICATION_TIMESTAMP_FILE;
  }

  protected String getRepositoryFilenameTmp() {  return LAST_PUBLICATION_TIMESTAMP_FILE_BAK; }

  /**
   * Retrieve the last timestamp for a given measurement type
   * @param measurementId on which the last publication date is checked
   * @return the last timestamp for the measurement type
   */
  public Future<Long> getStartPublicationTimestamp(String measurementId) {
    // The start is never earlier than three months ago. Stored values that are not newer than this
    // floor are ignored.
    Long startDateTimestamp = getMinStartPublicationDate();
    Long tmp;
    // A per-measurement timestamp takes priority and skips the database lookup. The default value
    // only raises the floor.
    if(null != (tmp = timestamps.getLong(measurementId)) && tmp > startDateTimestamp){
      // return last data publication for measurementId
      return Future.succeededFuture( getLastPublicationTimestampIncludePastData(tmp) );
    }
    else if(null != (tmp = timestamps.getLong(DEFAULT)) && tmp > startDateTimestamp){
      // return default last data publication
      startDateTimestamp = tmp;
    }
    else {
      LOGGER.debug("Default last success publication not exists");
    }
    Long result = startDateTimestamp;
    // Get first timestamp
    return database.getFirstTimeStamp(measurementId)
            .compose(res -> {
              long finalStartDateTimestamp = result;
              // If the oldest stored sample is newer than the chosen start, publishing starts 60
              // seconds before that sample. For example, a sample at 1000 gives a start of 940.
              if(null != res && res > finalStartDateTimestamp){
                // return oldest data value for measurementId, one minute earlier
                finalStartDateTimestamp = res - 60;
              }
              else {
                LOGGER.debug("First sampling is not the most recent last publication date");
              }
              return Future.succeededFuture( getLastPublicationTimestampIncludePastData(finalStartDateTimestamp) );
            })
            .onFailure(res -> LOGGER.error("Error get last timestamp for measurement  {0}", measurementId));
  }

  /**
   * @return the minimum start publication date
   */
  protected Long getMinStartPublicationDate() {
    // Example: if now is 1,700,000,000,000 ms minus three months, dividing by 1000 gives the value
    // in seconds.
    return OffsetDateTime.now().minusMonths(3).toInstant().toEpochMilli() / MILLISECONDS_COEF;
  }


  /**
   * Computes the minimum timestamp of the start publication (makes the check with includePastData)
   * @param currentStartPublication currently used start publication value
   * @return the updated timestamp stored repository
   */
  private long getLastPublicationTimestampIncludePastData(long currentStartPublication){
    long startPublication = settings.getStartPublicationDate().orElse(Instant.EPOCH).getEpochSecond();
    // never start in the future
    if(currentStartPublication > Instant.now().getEpochSecond()){
      currentStartPublication = Instant.now().getEpochSecond();
    }
    // compute the timestamp according to "include past data"
    if(startPublication > currentStartPublication && !settings.getIncludePastData().orElse(true)){
      return startPublication;
    }
    return currentStartPublication;
  }

  /**
   * Set the repositories current settings (must be the last received configuration message)
   * @param settings must be the most recent settings
   */
  public void setPublicationSettings(RedisPublisherSettings settings){
    this.settings = settings;
  }

  /**
  * Update settings upon reception of a new configuration
  */
  public Future<Void> updateConfiguration(Map<String, Integer> redisMeasurements)
  {
    // Cleanup timestamps: remove last data publication timestamp of a measurement when a measurement is removed from configuration.
    Set<String> copyMeasurements = new HashSet<>(timestamps.fieldNames());
    // The "default" entry is always kept. Every other measurement is dropped once it leaves the
    // configuration.
    copyMeasurements.forEach(meas -> {
      if (!DEFAULT.equals(meas) && !redisMeasurements.containsKey(meas)) {
        timestamps.remove(meas);
      }
    });

    // Save the timestamps after cleanup
    save();

    return Future.succeededFuture();
  }

  /**
   * Empty the timestamps and store them in the save file
   */
  public void cleanTimestamp() {
    timestamps = new JsonObject();
    // After the reset, only the default entry remains, set to the current epoch second.
    timestamps.put(DEFAULT, Instant.now().toEpochMilli() / MILLISECONDS_COEF);
    save();
  }

  /**
   * Set a new last publication timestamp for a measurement (strategy: ONLY in memory)
   * @param measurementId the measurement to update
   * @param newTimestamp the new last publication timestamp
   */
  public void setLastPublicationTimestamp(String measurementId, long newTimestamp) {
    // Only held in memory until some later save(). A restart loses it.
    timestamps.put(measurementId, newTimestamp);
  }

  /**
   * For backward compatibility (migration from lastDataPublicationTimestamp.txt to last_publications.json)
   */

  public void setLastSuccessPublicationTimestamp(long timestamp) {
    timestamps.put(DEFAULT, timestamp);
  }

  /**
   * Load the already saved timestamps
   */
  protected final void load() {
    // Check if local storage file exists
    if(Files.exists(Paths.get(getRepositoryFilename()))) {
      try {
        // readFileBlocking runs on the calling thread. Content that cannot be parsed falls into
        // the catch.
        timestamps = new JsonObject(vertx.fileSystem().readFileBlocking(getRepositoryFilename()));
      } catch (Exception ex) {
        LOGGER.error("Fail to parse last publication timestamps file", ex);
        // An unreadable file is deleted asynchronously. Timestamps are cleared only after the
        // deletion succeeds, so until then they keep their earlier contents.
        removeFile();
      }
    } else{
      LOGGER.error("Last publication timestamps file not found");
    }
  }

  /**
   * Remove local repository file (used to reset timestamps)
   */
  protected void removeFile() {
    vertx.fileSystem().delete(getRepositoryFilename())
            .compose(res -> {
              timestamps = new JsonObject();
              return Future.succeededFuture();
            })
            .onSuccess(res -> LOGGER.info("Last publication timestamps file removed"))
            .onFailure(res -> LOGGER.error("Error when removing last publication timestamps file"));
  }

  /**
   * Saves the timestamps.
   */
  synchronized void save() {
    try {
      // Writes to a side file first and then moves it over the target atomically, so a crash never
      // leaves a half-written JSON file.
      vertx.fileSystem().writeFileBlocking(getRepositoryFilenameTmp(), timestamps.toBuffer());
      // ATOMIC_MOVE needs the source and target on the same file store. Both paths are in
      // /var/time-series.
      Files.move(Paths.get(getRepositoryFilenameTmp()), Paths.get(getRepositoryFilename()),
                 StandardCopyOption.ATOMIC_MOVE,
                 StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      LOGGER.error("Fail to save last_publication.json file", e);
    }
  }

}
