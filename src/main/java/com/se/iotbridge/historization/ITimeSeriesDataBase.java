package com.se.iotbridge.historization;

import com.se.iotbridge.historization.storage.AggregationFunctions;

import io.vertx.core.Future;

import java.util.Map;

/**
 * This interface allows to generalize the TimeSeriesDataBase.
 */
public interface ITimeSeriesDataBase {


  /**
   * Creates the time series for a measurement. The isEnum flag marks measurements whose values are
   * mapped to strings.
   */
  Future<Boolean> createTimeSeriesDB(String deviceId, String measurementId, Long period, boolean isEnum);
  
  /**
   * Fetch records from the time series db with the timestamps as boundaries.
   * @param measurementId measurement identifier
   * @param period period
   * @param startTimeStamp first timestamp
   * @param endTimeStamp last timestamp
   * @param resolution aggregation functions for fetch operation
   */
  Future<Map<AggregationFunctions, String[]>> fetchRecordsFromTimeSeriesDB(
      String measurementId, String period, String startTimeStamp, String endTimeStamp, AggregationFunctions[] resolution);

}
