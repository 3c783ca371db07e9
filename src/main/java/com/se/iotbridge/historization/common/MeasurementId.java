/*
 * Holds a measurement identifier string; there is no setter, so it keeps the value given at
 * construction.
 */
package com.se.iotbridge.historization.common;

public class MeasurementId {

  private String measurementForumId;

  public MeasurementId(String measurementForumId) {
    this.measurementForumId = measurementForumId;
  }

  public String getMeasurementForumId() {
    return measurementForumId;
  }
}
