/*
 * Holds serial slave addressing and frame settings as public fields. toString keeps declaration
 * order and quotes only parity, so a missing parity prints as 'null' while other missing values
 * print bare.
 */
package com.se.gxl.forum.service.modbus.serial.models;

import java.util.StringJoiner;

public class ModbusSerialSlaveSettings {

   public Integer slaveId;
   public Integer localId;
   public Integer baudRate;
   public String parity;
   public Integer nbStopBits;
   public Integer nbBits;

   @Override
   public String toString() {
      return new StringJoiner(", ", ModbusSerialSlaveSettings.class.getSimpleName() + "[", "]")
            .add("slaveId=" + slaveId)
            .add("localId=" + localId)
            .add("baudRate=" + baudRate)
            .add("parity='" + parity + "'")
            .add("nbStopBits=" + nbStopBits)
            .add("nbBits=" + nbBits)
            .toString();
   }
}
