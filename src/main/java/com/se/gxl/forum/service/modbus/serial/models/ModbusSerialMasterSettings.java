/*
 * Holds serial master line settings as public fields: mode, timings, frame format, baud rate and
 * parity. All are wrappers or strings, so an unset value stays null. toString lists the fields
 * alphabetically, which differs from declaration order.
 */
package com.se.gxl.forum.service.modbus.serial.models;

public class ModbusSerialMasterSettings {

   public String transmissionMode;
   public Integer silentInterval;
   public Integer framesDelay;
   public Integer nbBits;
   public Integer nbStopBits;
   public Integer timeout;
   public String linTermRes;
   public String linPol;
   public Integer baudRate;
   public String parity;

   @Override
   public String toString() {
      return String.format(
            "ModbusSerialMasterSettings [baudRate=%s, framesDelay=%s, linPol=%s, linTermRes=%s"
                  + ", nbBits=%s, nbStopBits=%s, parity=%s, silentInterval=%s, timeout=%s, transmissionMode=%s]",
            this.baudRate, this.framesDelay, this.linPol, this.linTermRes, this.nbBits, this.nbStopBits, this.parity,
            this.silentInterval, this.timeout, this.transmissionMode);
   }

}
