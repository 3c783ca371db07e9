/*
 * Writes timing, event and counter records to the application log, but only when monitoring is
 * switched on. The switch is read once, at class load, from a properties file. The logging methods
 * wrap their data in EventLog objects. startDuration and logDuration share a static map of start
 * times keyed by category.
 */
package com.se.iotbridge.utilities.monitoring;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MonitoringLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringLogger.class);

    private static final String LOGGER_CONF = "/var/time-series/monitoring.properties";

    public static final String CATEGORY_PUBLISHER = "Publisher";

    public static final String CATEGORY_SAMPLER = "Sampler";

    public static final String CATEGORY_CSVEXPORT = "CsvExport";

    public static final String CATEGORY_BOOT = "BootTime";

    public static final String EVENT_START = "Start";

    public static final String EVENT_END = "End";

    private static boolean isEnabled;

    static {
        // A missing or unreadable file, or one without a "monitoring" key, leaves monitoring off.
        // The value is read only once per class load.
        try (final InputStream is = new FileInputStream(LOGGER_CONF)) {
            Properties props = new Properties();
            props.load(is);
            isEnabled = Boolean.parseBoolean(props.getProperty("monitoring", "false"));
        } catch (Exception e) {
            LOGGER.debug("Fail to get monitoring from {0}", LOGGER_CONF);
            isEnabled = false;
        }
    }

    /**
     * Holds one start time per category. A later startDuration for the same category overwrites
     * the earlier one.
     */
    private static final Map<String, Long> categoryDurationStart = new HashMap<>();

    public enum EventType {
        EVENT, DURATION, COUNTER
    }

    /**
     *
     * @param category Name of the scope
     * @param eventName Start or End
     */
    public static void logEvent(String category, String eventName) {
        if (isEnabled) {
           LOGGER.info(new EventLog(EventType.EVENT, Instant.now().toEpochMilli(), category, eventName));
        }
    }

    public static void startDuration(String category) {
        // Records the start time even when monitoring is off.
        categoryDurationStart.put(category, System.currentTimeMillis());
    }

    public static void logDuration(String category) {
        if (isEnabled) {
            // logDuration must follow startDuration for the same category. Otherwise get returns
            // null, and the subtraction throws a NullPointerException when monitoring is on.
            LOGGER.info(new EventLog(EventType.DURATION, Instant.now().toEpochMilli(), category,
                    System.currentTimeMillis() - categoryDurationStart.get(category)));
        }
    }

    public static void logCounter(String category, Long value) {
        if (isEnabled) {
            LOGGER.info(new EventLog(EventType.COUNTER, Instant.now().toEpochMilli(), category, value));
        }
    }
}
