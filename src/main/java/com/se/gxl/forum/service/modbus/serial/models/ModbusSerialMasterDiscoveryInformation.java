/*
 * Holds the result of a serial master discovery: the identifiers found, a status string and a
 * count. The class does not keep nbDeviceDiscovered in step with the list size, so callers must
 * set both.
 */
package com.se.gxl.forum.service.modbus.serial.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class ModbusSerialMasterDiscoveryInformation {

   public List<ForumId> discoveredDeviceIdentifiers;
   public String discoveryStatus;
   public Integer nbDeviceDiscovered;

   @Override
   public String toString() {
      return String.format(
            "ModbusSerialMasterDiscoveryInformation [discoveredDeviceIdentifiers=%s, discoveryStatus=%s"
                  + ", nbDeviceDiscovered=%s]",
            this.discoveredDeviceIdentifiers, this.discoveryStatus, this.nbDeviceDiscovered);
   }

}
