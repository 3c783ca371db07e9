/*
 * Immutable holder of a device short-id string, stored exactly as given.
 */
package com.se.iotbridge.historization.common;

public class DeviceId {

  private final String deviceShortId;

  public DeviceId(String deviceShortId) {
    this.deviceShortId = deviceShortId;
  }

  public String getDeviceShortId() {
    return deviceShortId;
  }
}
