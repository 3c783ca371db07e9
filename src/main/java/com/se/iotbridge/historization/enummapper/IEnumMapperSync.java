package com.se.iotbridge.historization.enummapper;

import com.se.iotbridge.enummapper.NumericStringPairs;

import java.util.Map;

/*
 * This interface communication between Java Class and CPP JNI classes Mapping the enumMapping Java
 * HashMap with JNI HashMap
 */
public interface IEnumMapperSync {
  
  /***
   * This Method creates the C++ Map and insert all the records in it.
   * @param enumMap
   */
  public void loadEnumMapJNI(Map<String, NumericStringPairs> enumMap);

  /***
   * This Method updates the C++ Map when any new value is added or updated only
   * @param elementId
   * @param stringValue
   */
  public void updateRecordJNI(String elementId, double doubleValue, String stringValue);
  
  /***
   * This Method delete the entries from C++ Map for given device
   * @param deviceId
   */ 
  public  void deleteEnumEntriesForADevice(String deviceId);
  
  /***
   * This Method delete the entries from C++ Map for given measurement
   * @param element
   */
  public  void deleteEnumEntriesForAMeasurement(String element);

}
