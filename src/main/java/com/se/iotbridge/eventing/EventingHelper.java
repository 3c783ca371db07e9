/*
 * Static helpers that map between alarm ids and PDM event types through PdmMapper, using the
 * "elements.state.value" attribute in both directions.
 */
package com.se.iotbridge.eventing;

import com.se.gxl.forum.pdm.mapping.IotName;
import com.se.gxl.forum.pdm.mapping.PdmMapper;

import java.util.Optional;

public class EventingHelper {

  private EventingHelper(){
    // Private constructor to hide the implicit public one.
  }

  /**
   * Uses the last "_"-separated token of an id with at least three tokens, so "a_b_c" looks up
   * "c"; fewer tokens, or an empty or missing mapping, gives null.
   */
  public static String getEventTypeFromAlarmId(String alarmId) {
      String[] alarmTokens = alarmId.split("_");
      String pdmEventType = null;
      if (alarmTokens.length >= 3) {
        String alarmReducedId = alarmTokens[alarmTokens.length - 1];
        pdmEventType = PdmMapper.getPdmShortNameId(alarmReducedId, "elements.state.value", "");
      }
      if (pdmEventType == null || pdmEventType.isEmpty()) {
        return null;
      }
      return pdmEventType;
  }

  /**
   * Prefers the mapped description; otherwise strips "Alarm." and spaces out camel case, so
   * "Alarm.HighTemp" becomes "High Temp", while a capital after "_" stays joined.
   */
  public static Optional<String> getAlarmNameFromEventType(String eventType) {
    if(eventType == null) return Optional.empty();
    Optional<IotName> iotName = PdmMapper.getIotNamesFromPdm(eventType, "elements.state.value");
    return iotName.map(
        name -> name.getDescription().orElse(name.getName().replace("Alarm.","")
            .replaceAll("([^_])([A-Z])", "$1 $2")));
  }
}
