/*
 * Immutable value describing one device change, with name, type and an empty marker.
 */
package com.se.iotbridge.subscription;

import java.util.Optional;

/**
 * The device notification Interface used for monitoring the device change events
 */
public interface DeviceChangeNotifier {

  /**
   * The DeviceChangeNotification data object
   */
  class DeviceChangeNotification {
    public final String deviceName;
    public final String deviceType;
    private final boolean empty;

    /**
     * The no-arg form leaves both fields null and empty true, whereas the other constructor turns
     * absent Optionals into "" and sets empty false.
     */
    public DeviceChangeNotification() {
      empty = true;
      deviceName = null;
      deviceType = null;
    }

    public DeviceChangeNotification(Optional<String> localId, Optional<String> model) {
      empty = false;
      deviceName = localId.isPresent() ? localId.get() : "";
      deviceType = model.isPresent() ? model.get() : "";
    }

    @Override
    public String toString() {
      return "DeviceChangeNotification{"+
            "deviceName='"+ deviceName+'\''+
            ", deviceType='"+ deviceType+'\''+
            ", empty="+ empty+
            '}';
    }
  }
}
