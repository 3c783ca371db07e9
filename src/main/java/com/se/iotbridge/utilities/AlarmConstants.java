/*
 * Reads a flag once at class load: true only when EVENTS_ALARMS_DEPLOYMENT_DISABLE is set to
 * "true", in any case.
 */
package com.se.iotbridge.utilities;

public class AlarmConstants {

    private AlarmConstants() {
    }

    public static final String EVENTS_ALARMS_DEPLOYMENT_DISABLE = "EVENTS_ALARMS_DEPLOYMENT_DISABLE";
    public static boolean IS_EVENT_ALARM_DISABLED =
            System.getenv(EVENTS_ALARMS_DEPLOYMENT_DISABLE) != null && System.getenv(EVENTS_ALARMS_DEPLOYMENT_DISABLE).equalsIgnoreCase("true");
}
