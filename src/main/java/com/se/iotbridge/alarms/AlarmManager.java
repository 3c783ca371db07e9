package com.se.iotbridge.alarms;

import io.vertx.core.Future;

import java.util.Collection;
import java.util.List;

/**
 * Class to manage alarm.
 */
public interface AlarmManager {


    /**
     * @return a future will all alarms removed from default group
     */
    Future<Boolean> removeAllAlarmsSubscriptions();
    /**
     * Convert event ids in list of alarm id.
     * @param listOfEventIds : event ids to convert.
     * @return list of alarm Id result
     */
    List<String> getAlarmIdsForEvents(Collection<String> listOfEventIds);

    /**
     * Associate events.
     * @param listOfEventIds : event ids to associate.
     */
    Future<Boolean> associateElementsHelper(List<String> listOfEventIds);
}
