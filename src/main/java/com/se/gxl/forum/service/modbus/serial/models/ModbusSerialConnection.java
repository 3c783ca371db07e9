/*
 * Holds a serial connection's status text and six traffic and error counters as public wrapper
 * fields, so any value never set stays null. toString prints those fields alphabetically, not in
 * declaration order, and an unset counter shows as null.
 */
package com.se.gxl.forum.service.modbus.serial.models;

public class ModbusSerialConnection {

   public String connectionStatus;
   public Integer messagesTimeoutCounter;
   public Integer rxExceptionsCounter;
   public Integer protocolErrorsCounter;
   public Integer txMessagesCounter;
   public Integer rxMessagesCounter;
   public Integer messagesCrcErrorsCounter;

   @Override
   public String toString() {
      return String.format(
            "ModbusSerialConnection [connectionStatus=%s, messagesCrcErrorsCounter=%s, messagesTimeoutCounter=%s"
                  + ", protocolErrorsCounter=%s, rxExceptionsCounter=%s, rxMessagesCounter=%s, txMessagesCounter=%s]",
            this.connectionStatus, this.messagesCrcErrorsCounter, this.messagesTimeoutCounter,
            this.protocolErrorsCounter, this.rxExceptionsCounter, this.rxMessagesCounter, this.txMessagesCounter);
   }

}
