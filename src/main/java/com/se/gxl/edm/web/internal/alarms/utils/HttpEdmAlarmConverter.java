/*
 * Converts an Alarm into an EdmJsonObject for single-alarm GET responses, copying its id as a
 * string, a constant time-to-live and its timestamp, quality, detection and state flags.
 */
package com.se.gxl.edm.web.internal.alarms.utils;

import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.forum.service.alarms.models.Alarm;

public class HttpEdmAlarmConverter {


  public static class GET_ONE {
    private GET_ONE() {
      // nothing to do
    }

    public static EdmJsonObject alarmToJson(final Alarm alarm) {
      EdmJsonObject output = new EdmJsonObject();

      // The alarm and its id must be non-null, because toString is called on the id directly.
      output.put("_id", alarm.id.toString());
      // The same constant is written for every alarm.
      output.put("_timeToLive", Integer.valueOf(5));

      output.put("timestamp", alarm.timestamp);
      output.put("pdmShortNameId", alarm.pdmShortNameId);
      output.put("quality", alarm.quality);
      output.put("detection", alarm.detection);
      output.put("isShelved", alarm.isShelved);
      output.put("isConfirmed", alarm.isConfirmed);
      output.put("isAcknowledged", alarm.isAcknowledged);
      output.put("isActive", alarm.isActive);


      return output;
    }
  }

}
