/*
 * Declares asynchronous access to per-measurement time-series settings held through a Redis
 * client: group periods, start timestamps and intervals, plus updates and removals of stored
 * timestamps by measurement or device.
 */
package com.se.iotbridge.historization;

import com.se.iotbridge.database.RedisDatabase;

import io.vertx.core.Future;

public interface ITimeSeriesDbParameters {

  void setRedisClient(RedisDatabase redisClient);
  
  Future<Integer> getGroupPeriod(String groupId);

  Future<Long> getStartTimeStamp(String measurementId);

  Future<Integer> getInterval(String measurementId);
  
  Future<Void> updateFirstTimeStamp(String measurementId, Long timestamp, Integer period);
  
  Future<Void> removeDBTimeStampForElement(String localMeasurementId);

  Future<Void> removeDBTimeStampForDevice(String deviceId);

  
}
