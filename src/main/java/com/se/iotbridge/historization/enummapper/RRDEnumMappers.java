package com.se.iotbridge.historization.enummapper;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.enummapper.EnumMapper;

/**
 * Enum mapper that mirrors every change of the Java map into the JNI map through the given sync
 * object.
 */
public class RRDEnumMappers extends EnumMapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(RRDEnumMappers.class);
  IEnumMapperSync enumMapperSync;

  /***
   * The constructor takes the object which keeps the JNI map in sync
   * @param enumMapperImpl
   */
  public RRDEnumMappers(IEnumMapperSync enumMapperImpl) {
    this.enumMapperSync = enumMapperImpl;
  }

  /***
   * Loads the enum map and, if it is not empty, copies it into the JNI map.
   */
  @Override
  public boolean loadEnumMappingDataFile() {

    boolean isMapFileLoaded = super.loadEnumMappingDataFile();
    // An empty map is not pushed, so the JNI map is only created once there is at least one
    // record.
    if (isMapFileLoaded && !elementEnumMap.isEmpty()) {
      enumMapperSync.loadEnumMapJNI(elementEnumMap);
    }
    return isMapFileLoaded;
  }

  /***
   * This method generated new Value when only new record is received or new
   * value is given for existing record
   *
   * @param key
   * @param value
   * @return Double
   */
  @Override
  public Double writeNewMappingRecordAndSerialize(String key, String value) {
    final Double newValue = super.writeNewMappingRecordAndSerialize(key, value);
    // NaN means no new value was produced, so the JNI map is left untouched.
    if (!Double.isNaN(newValue)) {
      // A JNI failure is only logged; the Java map keeps the new value and the two maps can then
      // differ.
      try {
        enumMapperSync.updateRecordJNI(key, newValue, value);
      } catch (Exception e) {
        LOGGER.error("Error while loading jni Map ", e);
      }
    }
    return newValue;
  }

  /***
   * This Method delete all the element for given device from the Map
   */
  @Override
  public void deleteEnumElementsForDevice(String deviceId) {
    // A null or empty device id deletes nothing in either map.
    if (null != deviceId && !deviceId.isEmpty()) {
      super.deleteEnumElementsForDevice(deviceId);
      try {
        enumMapperSync.deleteEnumEntriesForADevice(deviceId);
      } catch (Exception e) {
        LOGGER.error("JNI error while deleting the JNI map elements", e);
      }
    }
  }

  /***
   * This method deletes elements which matched exactly with the element in the EnumMap
   */
  @Override
  public void deleteEnumElement(String element) {
    // The Java map is updated first, so a JNI failure below leaves the entry removed on the Java
    // side only.
    super.deleteEnumElement(element);
    try{
      enumMapperSync.deleteEnumEntriesForAMeasurement(element);
    } catch (Exception e) {
      LOGGER.error("JNI error while deleting the JNI map elements", e);
    }
  }
}
