package com.se.iotbridge;

/**
 * Common cross-cutting constants used throughout the edge bridge.
 */
public class SharedConstants {

    public static final String EDGE_APPLICATION_SCOPE = "edge_application";
    public static final String EMPTY_STRING = "";
    public static final int MAX_ALARMS = 500;
    public static final int MAX_MESSAGE_SIZE = 250000;
    public static final int MAX_SAMPLES = 5000;
    /**
     * Discriminator to identify PDM messages originating from a Modbus device.
     */
    public static final String MODBUS_PDM = "modbus_pdm";
    public static final String PREFIX_ERROR = "App/Err";
    public static final String PREFIX_FORUM_ID = "$";
    /**
     * 0.10 is a ten percent margin.
     */
    public static final double SAFETY_MARGINS = 0.10;
    public static final String SEMI_COLON = ";";
    public static final String SEMI_COLON_SEPARATOR = ";";

    public static final String UNDERSCORE = "_";
    public static final String VALUE = "value";

    /**
     * Separates the parts of a forum id for a complex measurement.
     */
    public static final String FORUMID_COMPLEX_MEASUREMENT_SEPARATOR = "#";

    public static final int MQTT_PORT = 1883;

    public static final String CONFIG_ENABLED_STRING = "Enabled";
    public static final String CONFIG_DISABLED_STRING = "Disabled";

    /**
     * 3600000 ms is one hour.
     */
    public static final int DEFAULT_PUBLICATION_INTERVAL = 3600000;
    /**
     * Redis logical database number 4.
     */
    public static final int REDIS_DB_INDEX = 4;

    /**
     * Root object ID in the forum.
     */
    public static final String ROOT_ID = ":root";
    /**
     * Id mapping tag used by forum.
     */
    public static final String ID_TAG = "_id";
    /**
     * Data buffer watermark.
     */
    public static final int WATER_MARK_VALUE = 50;

    public static final int QOS_LEVEL_2 = 2;

    public static final String ACTION_READ = "Read";
    public static final String ACTION_UPDATE = "Update"; 
    public static final String ACTION_INVOKE = "Invoke"; 

    /**
     * Value criteria stored in Redis for a given device when it is being notified to connect.
     */
    public static final String DEVICE_NOTIFY_ADD = "DeviceNotifyAdd";

    /**
     * Value criteria stored in Redis for a given device when it is being notified to reconnect.
     */
    public static final String DEVICE_NOTIFY_RELOAD = "DeviceNotifyReload";

    /**
     * Value criteria stored in Redis for a given device when it is being notified to disconnect.
     */
    public static final String DEVICE_NOTIFY_DEL = "DeviceNotifyDelete";

    /**
     * Value criteria stored in Redis for a given device when it is being notified to disconnect & reconnect for edit.
     */
    public static final String DEVICE_NOTIFY_ALL = "DeviceNotifyAll";

    /**
     * Checks if the Cloud agent is running or not.
     */
    public static final String CLOUD_AGENT_NOTIFY_STATE = "CloudAgentNotifyState";

    /**
     * Checks the connectivity between the cloud agent and MQTT.
     */
    public static final String CLOUD_AGENT_NOTIFY_CONNECTIVITY = "CloudAgentNotifyConnectivity";

    /**
     * Same separator that is written out as a literal in DATA_SAMPLING_OVER_CONFIGURATION_OBJECT,
     * which resolves to "edge_application:data_sampling_over_configuration".
     */
    public static final String COLON = ":";

	    /**
     * Receive and update Data sampling Over configuration object.
     */
    public static final String DATA_SAMPLING_OVER_CONFIGURATION_OBJECT = EDGE_APPLICATION_SCOPE + ":" + "data_sampling_over_configuration";
     /**
     * Value criteria stored in Redis for associating it with a string like -
     * business/HUB/1/integer3/monitor
     */
    public static final String BUSINESS = "business/";
 /**
     * Not-a-number value in string form.
     */
    public static final String NAN = "NaN";
}
