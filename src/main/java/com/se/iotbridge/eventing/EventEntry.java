/*
 * Holds an event's pdmShortNameId, fixed when the entry is built, and an alarmId that is set
 * afterwards and stays null until then.
 */
package com.se.iotbridge.eventing;

import java.util.StringJoiner;

public class EventEntry {

   private String alarmId;

   private String pdmShortNameId;

   public EventEntry(final String pdmShortNameId) {
      this.pdmShortNameId = pdmShortNameId;
   }

   public String getPdmShortNameId() {
      return pdmShortNameId;
   }

   public String getAlarmId() {
      return alarmId;
   }

   public void setAlarmId(final String alarmId) {
      this.alarmId = alarmId;
   }

   /**
    * Renders as EventEntry[alarmId='…', pdmShortNameId='…'] and prints 'null' for any unset field.
    */
   @Override
   public String toString() {
      return new StringJoiner(", ", EventEntry.class.getSimpleName() + "[", "]")
              .add("alarmId='" + getAlarmId() + "'")
              .add("pdmShortNameId='" + getPdmShortNameId() + "'")
              .toString();
   }
}
