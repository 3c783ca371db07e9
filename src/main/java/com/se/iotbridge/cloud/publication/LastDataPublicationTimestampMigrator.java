package com.se.iotbridge.cloud.publication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * This class has two roles:
 * <li>Migration from lastDataPublicationTimestamp.txt to last_publications.json
 * <li>Delete files lastDataPublicationTimestamp.txt and lastDataPublicationTimestamp.bak
 *
 * The algo works like this:
 * <li>Read the timestamp from the .txt file, falling back to the .bak file when none is found,
 * <li>At the end, if last_publications.json does not exist, save the value.
 */
public class LastDataPublicationTimestampMigrator {

  private static final Logger LOGGER = LoggerFactory.getLogger(LastDataPublicationTimestampMigrator.class);

  // The path of the last successful data publication timestamp file.
  private static final String LAST_PUBLICATION_FILE_NAME        = "/var/time-series/lastDataPublicationTimestamp";
  private static final String LAST_PUBLICATION_FILE_PATH        = LAST_PUBLICATION_FILE_NAME + ".txt";
  private static final String LAST_PUBLICATION_FILE_PATH_BAK    = LAST_PUBLICATION_FILE_NAME + ".bak";

  private final LastPublicationTimestampRepository lastPublicationTimestampRepository;

  /**
   * Called by the repository's constructor before it loads its own file, so a saved migration
   * result is then read back by load().
   */
  LastDataPublicationTimestampMigrator(LastPublicationTimestampRepository lastPublicationTimestampRepository){
    this.lastPublicationTimestampRepository = lastPublicationTimestampRepository;
  }

  /**
   * Responsible of migration/renaming
   */
  public void migrate(){
    // The migration runs only while the JSON file is absent. Once it exists, the legacy files are
    // neither read nor deleted.
    Path lastPublicationJsonFilePath = Paths.get(lastPublicationTimestampRepository.getRepositoryFilename());
    if (lastPublicationJsonFilePath.toFile().exists()){
      LOGGER.debug("last_publications.json file exists");
    }
    else {
      // Yields 0 when neither legacy file holds a value, and that 0 is still saved as the default.
      long lastPublicationTimestamp = getLastPublicationTimestamp();
      lastPublicationTimestampRepository.setLastSuccessPublicationTimestamp(lastPublicationTimestamp);
      lastPublicationTimestampRepository.save();
      // The legacy files are deleted only after the JSON file has been saved, so a failed save
      // does not lose the legacy value. A save IOException is only logged, though, and the
      // deletion still follows.
      removeLegacyFiles();
    }
  }

  /**
   * Responsible of getting the last publication timestamp
   * @return the legacy last publication timestamp, or 0 when none is found
   */
  protected long getLastPublicationTimestamp(){
    long lastPublicationTimestamp = 0;

    // Extract from the legacy last data publication file
    File lastDataPublicationTimestampFile = new File(getLegacyFilename());
    lastPublicationTimestamp = readLastDataPublicationTimestampFile(lastDataPublicationTimestampFile);

    // As a fallback extract from backup file
    if(lastPublicationTimestamp == 0) {
      File lastDataPublicationTimestampBackupFile = new File(getLegacyFilenameBak());
      lastPublicationTimestamp = readLastDataPublicationTimestampFile(lastDataPublicationTimestampBackupFile);
    }

    return lastPublicationTimestamp;
  }

  /**
   * Extract the last publication data value from files based on lastDataPublicationTimestampFile or lastDataPublicationTimestampBackupFile
   * @param file the legacy file to read
   * @return the stored timestamp, or 0 when the file is missing, empty or unreadable
   */
  protected long readLastDataPublicationTimestampFile(File file){
    //  Check if there exists a last publication data file with saved values

    long lastPublicationTimestamp = 0;
    if (file.exists()){

      try {
        String fileValue;
        // The file content is trimmed of surrounding whitespace before parseLong. Any other
        // malformed content makes it fail and become 0 via the NumberFormatException branch.
        if (null != (fileValue = FileUtils.readFileToString(file, StandardCharsets.UTF_8))) {
          lastPublicationTimestamp = Long.parseLong(fileValue.trim());
        }
        else{
          LOGGER.debug("{0} is empty.", file);
        }
      }
      catch (IOException e){
        LOGGER.error(e);
      }
      catch (NumberFormatException e ) {
        LOGGER.error("{0} is corrupted.", e, file);
      }
    }
    return lastPublicationTimestamp;
  }

/**
   * Delete legacy files from the processed repository
   */
  protected void removeLegacyFiles() {
    Path lastPublicationFilePath = Paths.get(getLegacyFilename());
    Path lastPublicationFilePathBak = Paths.get(getLegacyFilenameBak());

    // Each file is deleted in its own try block, so a failure on the .txt does not stop the .bak
    // from being removed.
    try {
      // Delete when lastDataPublicationTimestamp.txt exists
      if(lastPublicationFilePath.toFile().exists()){
        Files.delete(lastPublicationFilePath);
        LOGGER.info("lastDataPublicationTimestamp.txt has been deleted");
      }
    }
    catch (IOException e){
      LOGGER.error("lastDataPublicationTimestamp.txt has not been deleted", e);
    }

    try {
      // Delete when lastDataPublicationTimestamp.bak exists
      if(lastPublicationFilePathBak.toFile().exists()){
        Files.delete(lastPublicationFilePathBak);
        LOGGER.info("lastDataPublicationTimestamp.bak has been deleted");
      }
    }
    catch (IOException e){
      LOGGER.error("lastDataPublicationTimestamp.bak has not been deleted", e);

    }
  }
  /**
   * Protected so the paths can be redirected, for example to temporary files.
   */
  protected String getLegacyFilename(){
    return LAST_PUBLICATION_FILE_PATH;
  }

  protected String getLegacyFilenameBak(){
    return LAST_PUBLICATION_FILE_PATH_BAK;
  }
}
