package com.se.iotbridge.historization.storage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.historization.filesystem.IFileSystemInterface;
import com.se.iotbridge.sampler.SamplerManagerImpl;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.MeasurementNameAndUnitInformation;
import com.se.iotbridge.sampler.model.MeasurementNameAndUnitInformationImpl;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.file.AsyncFile;
import io.vertx.core.file.OpenOptions;
import io.vertx.core.parsetools.RecordParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handle IDs to ease communication with last instance of IotBridge
 */
public class IdsMap {

    /**
     * Hash-Map serialized file name
     */
    private static final String SERIALIZED_FILE_NAME = "idsHashMap.ser";

    /**
     * Separator between the short forum id and the name/unit text on one line of the ids file. A
     * line with no separator makes indexOf return -1 in the parser, and substring(0, -1) then
     * throws.
     */
    protected static final String IDS_MAP_SEPARATOR = "||";
    protected static final String IDS_MAP_DELIMITER = "\n";

    /**
     * Logger object declaring class
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(IdsMap.class);

    /**
     * Keyed by short forum id. Once a key is present, the parser never overwrites it, so the first
     * line read for an id wins.
     */
    private final Map<String, MeasurementNameAndUnitInformation> measurementsMappingHashMap = new ConcurrentHashMap<>();

    private final Vertx vertx;
    private final IFileSystemInterface iFileSystemInterface;

    public IdsMap(Vertx vertx, IFileSystemInterface iFileSystemInterface){
        this.vertx = vertx;
        this.iFileSystemInterface = iFileSystemInterface;
    }

    /**
     * Only a first sighting of an id appends a line to the file. Later unit or name changes only
     * update the in-memory map, so the file keeps the first value and a restart reloads that older
     * value.
     */
    public Future<Void> writeMeasurement(DataSamplingElement element){
        String forumId = element.getForumID();
        forumId = getShortForumId(forumId);
        // containsKey followed by put is not atomic. Two concurrent first writes for one id can
        // both append a line, and the parser then keeps the first.
        if(!measurementsMappingHashMap.containsKey(forumId)){
            measurementsMappingHashMap.put(forumId, element.getUnitMeasurementName());
            String line = forumId + IDS_MAP_SEPARATOR + element.getUnitMeasurementName() + IDS_MAP_DELIMITER;
            return writeLineToHashFile(line);
        }
        //something just updated on measurements GUID
        else if(
                measurementsMappingHashMap.containsKey(forumId) &&
                element.isUnitInitialized() &&
                        !measurementsMappingHashMap.get(forumId).equals(element.getUnitMeasurementName())
        ) {
            /*
            As we have the unit and name, we can merge the name of the hashmap and the updated unit. Thus storing
            together a valid data unit/name pair.
            This way, hashmap is partly (not fully) updated, but it is not important to allow this non-optimized
            representation
             */
            measurementsMappingHashMap.put(forumId, element.getUnitMeasurementName());
        }
        return Future.succeededFuture();
    }

    /**
     * Unknown ids get the shared default name/unit, never null.
     */
    public MeasurementNameAndUnitInformation getUnitAndName(String forumId){
        return measurementsMappingHashMap.getOrDefault(
            getShortForumId(forumId),
            SamplerManagerImpl.DEFAULT_MEASUREMENT_NAME_UNIT
        );
    }

    public Future<Void> deserializeIDsHashMap(){
        return vertx.fileSystem().exists(getHashFile()).compose(exists -> {
            if(exists){
                // Only read here. setCreate has no effect because existence was checked just
                // before.
                return vertx.fileSystem().open(getHashFile(), new OpenOptions().setWrite(false).setCreate(true))
                    .compose(this::parseBuffer)
                    //cleanup if old format was found
                    .map(this::cleanupRecordParser);
            }else{
                LOGGER.debug("No idshashmap found");
                return Future.succeededFuture();
            }
        });
    }

    /**
     * Writes a line to the hashMap file
     * @param line to append
     * @return Future if successful
     */
    public Future<Void> writeLineToHashFile(String line) {
        // Blocking write on the calling thread. Each call opens, appends and closes the file. The
        // future is already complete when returned.
        try {
            Files.write(
                    Paths.get(getHashFile()),
                    line.getBytes(),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.APPEND
            );
            return Future.succeededFuture();
        }catch (IOException e){
            return Future.failedFuture(e);
        }
    }

    /**
     * Get hashmap file
     * @return file path and name
     */
    public static String getHashFile(){
        // Relies on getCachePath(false) not ending with a slash. fillStaticOptions concatenates
        // the same path without one.
        return FileSystemUtils.getCachePath(false) + "/" + SERIALIZED_FILE_NAME;
    }

    /**
     * Get creation date the idsHashMap
     * @return epoch seconds, truncated to minutes
     */
    public static Optional<Long> getLastModifiedTime(){
        try{
            // Uses creation time, not modification time, despite the method name. The value is
            // truncated to minutes, e.g. 10:42:37 becomes 10:42:00 in epoch seconds. Any I/O
            // error, including a missing file, yields empty.
            return Optional.of(Files.readAttributes(Paths.get(getHashFile()), BasicFileAttributes.class)
                .creationTime()
                .toInstant()
                .truncatedTo(ChronoUnit.MINUTES)
                .getEpochSecond());
        }catch (IOException e){
            return Optional.empty();
        }
    }

    /**
     * After old-format idsHashMap detection, save the in-memory-map to the new format
     * @param oldFormatFile whether an old-format file was detected
     * @return void
     */
    private Void cleanupRecordParser(boolean oldFormatFile){
        // Runs after parsing, so the map holds only the lines in the new format. Lines detected as
        // old format were skipped and are lost from the rewrite.
        if(oldFormatFile){
            LOGGER.debug("old format hash-map file detected - deleting it");
            // The rewrite starts only after the delete succeeds, so appended lines never mix with
            // old-format content. The returned value does not wait for the delete or the writes,
            // and write failures are ignored.
            iFileSystemInterface.deleteFileAsync(getHashFile()).onSuccess(success -> {
                //rewrite the in-memory map in the new text format
                measurementsMappingHashMap.forEach((s, measurementNameAndUnitInformation) -> {
                    String line = s + IDS_MAP_SEPARATOR + measurementNameAndUnitInformation + IDS_MAP_DELIMITER;
                    writeLineToHashFile(line);
                });
            });
        }
        return null;
    }

    public Future<Void> cleanupMap(){
        //flush the serialized file
        if(Boolean.TRUE.equals(FileSystemUtils.fileExists(getHashFile()))){
            LOGGER.debug("Flush idsHashMap.ser");

            // The map is cleared only if the delete succeeds. After a failed delete, memory and
            // file stay consistent with each other.
            return iFileSystemInterface.deleteFileAsync(getHashFile())
                //clear elements only if the file was successfully removed
                .onSuccess(success -> measurementsMappingHashMap.clear())
                .onFailure(fail -> LOGGER.error("Failed to delete idsHashMap.ser", fail));
        }
        return Future.succeededFuture();
    }

    /**
     * Detect whether this is an idsHashMap file or not, to perform migration in case it's an old format
     // detect old format during the parsing
     // if old format detected, completeness of file parsing is preserved (memory objects are ok)
     // just overwrite the file with the new format at the end to perform the migration
     * @param oldFormatFile set when an old-format line is found
     * @return RecordParser cursor
     */
    private RecordParser getRecordParser(AtomicBoolean oldFormatFile) {
        return RecordParser.newDelimited(IDS_MAP_DELIMITER, bufferedLine -> {

            // The separator is searched in each line. A line without it throws
            // StringIndexOutOfBoundsException out of the parser handler.
            int delimiterIndex = bufferedLine.toString().indexOf(IDS_MAP_SEPARATOR);
            String mId = bufferedLine.toString().substring(0, delimiterIndex);
            String mNameUnit = bufferedLine.toString().substring(delimiterIndex + IDS_MAP_SEPARATOR.length());

            //in old format, name and unit are separated by a colon :
            if(
                    mId.contains(":") ||
                            mNameUnit.contains(IoTModelShortIds.MEASUREMENT_CUSTOM_MEASUREMENT.getIotName())
            ) {
                oldFormatFile.set(true);
            }
            else if(!measurementsMappingHashMap.containsKey(mId)){
                measurementsMappingHashMap.put(
                    mId,
                    new MeasurementNameAndUnitInformationImpl(mNameUnit)
                );
            }
        });
    }

    /**
     * Deserialize all objects in the provided file
     * @param asyncFile to parse
     */
    private Future<Boolean> parseBuffer(AsyncFile asyncFile) {

        Promise<Boolean> pr = Promise.promise();
        AtomicBoolean oldFormatFile = new AtomicBoolean(false);

        asyncFile
                .handler(getRecordParser(oldFormatFile))
                .endHandler(v -> {
                    asyncFile.close();
                    // tryComplete and tryFail let only the first of end or exception settle the
                    // promise.
                    pr.tryComplete(oldFormatFile.get());
                })
                .exceptionHandler(pr::tryFail);
        // Starts delivering file data to the parser.
        asyncFile.resume();
        return pr.future();
    }

    /**
     * Keeps the text after the first underscore that follows the first colon. Example: "a:b_c_d"
     * gives "c_d". If there is no colon, or no underscore after the colon, the id is returned
     * unchanged.
     */
    protected static String getShortForumId(String forumId){
        String actualForumId = forumId;
        int indexOfColon = forumId.indexOf(":");
        if(indexOfColon != -1){
            forumId = forumId.substring(indexOfColon + 1);//+1 for :
            int underscoreIndex = forumId.indexOf("_");
            return underscoreIndex != -1 ? forumId.substring(underscoreIndex + 1) : actualForumId;
        }
        else {
            return actualForumId;
        }
    }
}
