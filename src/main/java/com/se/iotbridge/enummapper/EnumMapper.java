package com.se.iotbridge.enummapper;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.utilities.FileSystemUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EnumMapper {

	/**	Maximum size of the file containing enumeration strings -> number encoding map */
	private static final int MAX_OVERALL_SIZE = 2097152; //2 MB

	/**
	 * A map containing a PDM identifier and the numeric encoding of each enumeration
	 * value that can be encountered.
	 * <p>
	 * Once the serialized file exceeds {@link #MAX_OVERALL_SIZE}, no new mappings
	 * are added. A module that will need to use the map will initialize and
	 * deserialize its contents at startup. The same module will perform other
	 * CRUD operations on the map.
	 */
	protected Map<String, NumericStringPairs> elementEnumMap = new ConcurrentHashMap<>();
	/**	The name of the file used to store {@code elementEnumMap} information */
	public static final String SERIALIZED_FILE_NAME = "EnumMap_v1.ser";
	private static final String TEMP_SERIALIZED_FILE_NAME = SERIALIZED_FILE_NAME + "_backup";
	/**
	 * Both paths are fixed when the class loads, from the cache directory at that moment.
	 */
	private static final String HASH_FILE_PATH = FileSystemUtils.getCachePath(false) + "/" + SERIALIZED_FILE_NAME;
	private static final String BACKUP_HASH_FILE_PATH = FileSystemUtils.getCachePath(false) + "/" + TEMP_SERIALIZED_FILE_NAME;

	private static final Logger LOGGER = LoggerFactory.getLogger(EnumMapper.class);

	/**
	 * Any error reading the size, including a missing file, counts as not over the limit.
	 */
	private static boolean maxFileSizeReached(Path filePath){
		try {
			if(Files.size(filePath) > MAX_OVERALL_SIZE){
				return true;
			}
		} catch (IOException e) {
			LOGGER.error("Error while getting the file size");
		}
		return false;
	}

	/**
	 * Set once the serialized file has exceeded the maximum size; no more mappings are added afterwards.
	 */
	private boolean maxSizeReached = false;
	/**
	 * Replaces the whole in-memory map with the file contents; on failure the map is left as it
	 * was and false is returned.
	 */
	public boolean loadEnumMappingDataFile(){
		try(FileInputStream fis = new FileInputStream(HASH_FILE_PATH)) {
			try(ObjectInputStream ois = new ObjectInputStream(fis)) {
				elementEnumMap = (Map) ois.readObject();
			}
		} catch (IOException|ClassNotFoundException e) {
			LOGGER.error("Error while deserializing file " + HASH_FILE_PATH + " " + e.getMessage());
			return false;
		}
		return true;
	}

	public int serialize(){
		// Writes to the backup path first and only then moves it over the main file, so a failed
		// write leaves the previous main file in place.
		try (FileOutputStream fos = new FileOutputStream(BACKUP_HASH_FILE_PATH)) {
			try (ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(elementEnumMap);
			}
			// The move runs after the object stream is closed, so all buffered bytes are in the
			// moved file.
			Files.move(Paths.get(BACKUP_HASH_FILE_PATH), Paths.get(HASH_FILE_PATH), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LOGGER.error("Error while serializing file " + HASH_FILE_PATH + " " + e.getMessage());
		}
		// Returns the number of element names even when writing failed.
		return elementEnumMap.size();
	}

	/**
	 * Returns the literal "NaN" for an unknown element, a NaN value or an unknown code. The double
	 * is cut to a short, so 3.7 looks up code 3.
	 */
	public String getMappingString(String enumElementName, Double numericValue){
		//If enum element name does not exist in map
		NumericStringPairs numericStringPairs = elementEnumMap.get(enumElementName);
		// A null numericValue throws here once the element exists.
		if(numericStringPairs!= null && !numericValue.isNaN()) {
			if(numericStringPairs.containsKey(numericValue.shortValue())) {
				return numericStringPairs.getEnumeratedString(numericValue.shortValue());
			}
		}
		return "NaN";
	}

	/**
	 * Appends enumElementValue under enumElementName without checking for duplicates and saves the
	 * whole map. Returns the new code, or NaN once the size limit has been hit.
	 */
	public Double writeNewMappingRecordAndSerialize(String enumElementName, String enumElementValue) {
		Path filePath = Paths.get(HASH_FILE_PATH);
		// Once set, the flag stays true until cleanupEnumMap clears the map.
		if(!maxSizeReached && maxFileSizeReached(filePath)){
			maxSizeReached = true;
		}
		if(maxSizeReached){
			return Double.NaN;
		}
		Double generatedValue = Double.NaN;
		if(elementEnumMap.containsKey(enumElementName)){
			//Si pero el valor no esta en el map, aniadir el valor con el numero siguiente es numericId.size()
			generatedValue = elementEnumMap.get(enumElementName).addMapping(enumElementValue);
		}else{
			NumericStringPairs numberIdMap = new NumericStringPairs();
			NumericStringPairs existingMap = elementEnumMap.putIfAbsent(enumElementName, numberIdMap);
			generatedValue = (existingMap != null ? existingMap : numberIdMap).addMapping(enumElementValue);
		}

		serialize();
		return generatedValue;
	}

	/**
	 * Returns the existing code for the pair, otherwise adds it. The check and the add are
	 * separate steps, so two concurrent callers can both add the same value.
	 */
	public Double getNumericMappingAndInsertMappingIfNotFound(String enumElementName, String enumElementValue) {
		if(elementEnumMap.containsKey(enumElementName)){
			if(elementEnumMap.get(enumElementName).containsValue(enumElementValue)) {
				return (double) elementEnumMap.get(enumElementName).getEnumeratedNumber(enumElementValue);
			}
		}
		return writeNewMappingRecordAndSerialize(enumElementName, enumElementValue);
	}

	public boolean isEnumMeasurement(String enumElementName) {
		return elementEnumMap.containsKey(enumElementName);
	}

	public void deleteEnumElementsForDevice(String deviceName) {
		// Prefix match: deviceName "dev1" also removes keys of "dev10". Changes stay in memory
		// until the next serialize.
		elementEnumMap.keySet().removeIf(e -> e.startsWith(deviceName));
	}

	public void deleteEnumElement(String elementFullName) {
		// Removes only the exact key; the file is not rewritten here.
		elementEnumMap.keySet().removeIf(e -> e.equals(elementFullName));
	}

	public void cleanupEnumMap() {
		// The file is deleted before the map is cleared; if the delete fails the map is kept.
		if(Boolean.TRUE.equals(Files.exists(Paths.get(FileSystemUtils.getCachePath(false) + "/" + SERIALIZED_FILE_NAME)))) {
			try {
				Files.delete(Paths.get(FileSystemUtils.getCachePath(false) + "/" + SERIALIZED_FILE_NAME));
				elementEnumMap.clear();
				maxSizeReached = false;
			} catch (IOException e) {
				LOGGER.error("Fail to delete " + SERIALIZED_FILE_NAME,  e);
			}
		}
	}

	public String getElementEnumMap() {
		return elementEnumMap.toString();
	}
}
