/*
 * Holds the fixed text used to read and write Forum elements: field keys, relation names,
 * enumerated state and action values, function names and metadata type tags. Every member is a
 * public static final String literal, so the compiler copies each value into the code that reads
 * it, and a changed value only reaches callers that are recompiled. Several constants hold the
 * same text under different names, so a comparison against either name matches the same data, and
 * editing only one of such a pair makes them differ. The class holds no mutable state and has no
 * behaviour beyond these values.
 */
package com.se.gxl.forum.api.namingconventions;

public class ForumFieldConvention {

    /**
     * The only constructor is private and empty, so no instance can be created from outside and no
     * outside class can extend it; members are reached through the class name.
     */
    private ForumFieldConvention() {
    }
    /**
     * Keys for the parts of a serialized element: its element list, identifier, incoming and
     * outgoing relation lists, name, parameter list and value; the leading underscore in the id
     * and relation keys is part of the key text and must be kept when matching.
     */
    public static final String FORUM_ELEMENTS = "elements";
    public static final String FORUM_ID = "_id";
    public static final String FORUM_IN_RELATION = "_in_rel";
    public static final String FORUM_NAME = "name";
    public static final String FORUM_OUT_RELATION = "_out_rel";
    public static final String FORUM_PARAMETERS = "parameters";
    public static final String FORUM_PIN_MODE = "pin_mode";
    public static final String FORUM_VALUE = "value";
    /**
     * Dotted path built from three other keys: FORUM_ELEMENTS, FORUM_COMMODITY_TYPE and
     * FORUM_VALUE joined by dots give elements.commodity_type.value, so renaming any of those keys
     * leaves this path stale unless it is edited too; the usage path on the next line follows the
     * same pattern with FORUM_USAGE_TYPE in the middle.
     */
    public static final String FORUM_COMMODITY_MAPPING_ATTRIBUTE = "elements.commodity_type.value";
    public static final String FORUM_USAGE_MAPPING_ATTRIBUTE = "elements.usage_type.value";
    /**
     * FORUM_ENUM, FORUM_MODE, FORUM_NAME, FORUM_UNIT and FORUM_VALUE hold the same text as the
     * FORUM_ATTRIBUTE_ constants of the same suffix further down, so either name matches the same
     * key.
     */
    public static final String FORUM_ENUM = "enum";
    public static final String FORUM_MODE = "mode";
    public static final String FORUM_UNIT = "unit";

    /**
     * Quality values are capitalised words, unlike the lower-case keys; Good here is the same text
     * as FORUM_SIGNAL_GOOD, so a quality and a signal level cannot be told apart by value alone.
     */
    public static final String FORUM_QUALITY = "quality";
    public static final String FORUM_QUALITY_GOOD = "Good";
    public static final String FORUM_QUALITY_BAD = "Bad";
    /**
     * ENABLED and DISABLED carry the same text as FORUM_MODBUS_ACTIVATION_ENABLE and
     * FORUM_MODBUS_ACTIVATION_DISABLE, so a value written with one pair equals a value checked
     * with the other.
     */
    public static final String ENABLED="Enabled";
    public static final String DISABLED = "Disabled";

    public static final String FORUM_QUALITY_QUESTIONABLE = "Questionable";

    /**
     * Health state values; FORUM_HEALTH_STATE_LOST holds LostOfRedundancy, which a match with
     * String.equals must reproduce exactly, including case.
     */
    public static final String FORUM_HEALTH_STATE_NOMINAL = "Nominal";
    public static final String FORUM_HEALTH_STATE_LOST = "LostOfRedundancy";
    public static final String FORUM_HEALTH_STATE_DEGRADED = "Degraded";
    public static final String FORUM_HEALTH_STATE_OUT_ORDER = "OutOfOrder";

    public static final String FORUM_SIGNAL_EXCELLENT = "Excellent";
    public static final String FORUM_SIGNAL_GOOD = "Good";
    public static final String FORUM_SIGNAL_FAIR = "Fair";
    public static final String FORUM_SIGNAL_WEAK = "Weak";


    /**
     * FORUM_MODE_RW is a value stored under the mode key, not a key itself.
     */
    public static final String FORUM_MODE_RW = "Rw";

    /**
     * Parameter keys for the two timeouts; both use lower-case snake_case like the element keys
     * above.
     */
    public static final String FORUM_CONNECTION_TIMEOUT = "connection_timeout";
    public static final String FORUM_MESSAGE_TIMEOUT = "message_timeout";

    /**
     * Relation names, written as lower-case snake_case text in the same style as the element keys.
     */
    public static final String FORUM_RELATION_HAS_CHILD = "has_child";

    public static final String FORUM_RELATION_HAS_FUNCTION = "has_function";

    public static final String FORUM_RELATION_HAS_INFORMATION = "has_information";

    public static final String FORUM_RELATION_HAS_INTERFACE = "has_interface";
    public static final String FORUM_RELATION_HAS_ACTIVATION_MODE = "has_activation_mode";
    public static final String FORUM_RELATION_HAS_SETTINGS = "has_settings";


    public static final String FORUM_RELATION_HAS_ALARM = "has_alarm";
    public static final String FORUM_RELATION_HAS_ALARM_STATE_SUMMARY = "has_alarm_state_summary";

    public static final String FORUM_RELATION_PROVIDES_MEASUREMENTS_TO = "provides_measurements_to";

    public static final String FORUM_RELATION_HAS_USAGE = "has_usage";

    /**
     * The text of FORUM_RELATION_HAS_POSITION is has_ambient_contextualization_setting, so
     * searching data for has_position finds nothing; use this constant for both lookup and
     * creation.
     */
    public static final String FORUM_RELATION_HAS_POSITION = "has_ambient_contextualization_setting";

    public static final String FORUM_RELATION_PROVIDES_USAGE_TO = "provides_usage_to";
    public static final String FORUM_RELATION_PROVIDES_CONTEXT_TO = "provides_context_to";
    public static final String FORUM_RELATION_PROVIDES_COMMODITY_TO = "provides_commodity_to";

    public static final String FORUM_RELATION_VIRTUALIZE = "virtualize";
    public static final String FORUM_RELATION_HAS_VIRTUAL_DEVICE = "has_virtual_device";
    public static final String FORUM_RELATION_ABNORMAL_CONDITION = "abnormal_process_condition";
    public static final String FORUM_RELATION_NORMAL_CONDITION = "normal_process_condition";
    public static final String FORUM_RELATION_CRITICALITY = "criticality";
    /**
     * The two custom alarm constants hold text beginning with customer_, so a key built from the
     * constant's name instead of the constant itself would not match.
     */
    public static final String FORUM_RELATION_CUSTOM_ALARM_DESCRIPTION = "customer_alarm_description";
    public static final String FORUM_RELATION_CUSTOM_ALARM_NAME = "customer_alarm_name";
    public static final String FORUM_RELATION_STATE = "state";
    public static final String FORUM_RELATION_TYPE = "type";

    /**
     * Attribute keys for a parameter: locked, the max and min bounds, step, alias and the enum,
     * mode, name, unit and value keys shared with the element keys above.
     */
    public static final String FORUM_ATTRIBUTE_LOCKED = "locked";

    public static final String FORUM_ATTRIBUTE_MAX = "max";
    public static final String FORUM_ATTRIBUTE_MIN = "min";
    public static final String FORUM_ATTRIBUTE_ENUM = "enum";
    public static final String FORUM_ATTRIBUTE_MODE = "mode";
    public static final String FORUM_ATTRIBUTE_NAME = "name";
    public static final String FORUM_ATTRIBUTE_ALIAS = "alias";
    public static final String FORUM_ATTRIBUTE_STEP = "step";
    public static final String FORUM_ATTRIBUTE_UNIT = "unit";
    public static final String FORUM_ATTRIBUTE_VALUE = "value";

    //Relations Measurements
    public static final String FORUM_RELATION_MEASUREMENT_HAS_VALUE = "has_value";
    /**
     * The two measurement relation names differ only in has_ versus aggregates_, so each must be
     * matched in full.
     */
    public static final String FORUM_RELATION_MEASUREMENT_AGGREGATES_VALUE = "aggregates_value";

    //Environmental measurement element
    public static final String FORUM_ATTRIBUTE_ENVIRONMENTAL_DATETIME = "datetime";

    //Modbus
    public static final String FORUM_MODBUS_DEVICE_ID = "forum_id";

    /**
     * ZigBee keys and values; FORUM_ZIGBEE_DEVICE_ID holds device_id while FORUM_MODBUS_DEVICE_ID
     * just above holds forum_id, so the two use different key text.
     */
    public static final String FORUM_ZIGBEE_DEVICE_ID = "device_id";
    public static final String FORUM_ZIGBEE_FORCED_REMOVAL = "forced_removal";

    /**
     * Function names follow a dotted ZigBee.<kind>.Function pattern and are matched as whole
     * strings.
     */
    public static final String FORUM_ZIGBEE_NAME_COORDINATOR_FUNCTION = "ZigBee.CoordinatorDevice.Function";
    public static final String FORUM_ZIGBEE_NAME_GREENPOWER_IDENTIFICATION = "ZigBee.GreenPowerDevice.Function";
    public static final String FORUM_ZIGBEE_NAME_ADVANCEDGREENPOWER_IDENTIFICATION = "ZigBee.AdvancedGreenPowerDevice.Function";
    public static final String FORUM_ZIGBEE_NAME_PRO_IDENTIFICATION = "ZigBee.ProDevice.Function";
    public static final String FORUM_ZIGBEE_CHANNEL = "channel";
    public static final String FORUM_ZIGBEE_NETWORK_STATUS = "ntwk_status";
    public static final String FORUM_ZIGBEE_TRANSMISSION_POWER = "trans_power";
    public static final String FORUM_ZIGBEE_OPTIMIZATION_STATUS = "optimization_status";

    public static final String FORUM_ZIGBEE_PAN_ID = "pan_id";
    public static final String FORUM_ZIGBEE_EXTENDED_PAN_ID = "extended_pan_id";
    /**
     * FORUM_ZIGBEE_IEEE_ADDRESS_ID and FORUM_ZIGBEE_ATTRIBUTE_IEEE_ADDRESS both hold ieee_address,
     * so either name reads the same key.
     */
    public static final String FORUM_ZIGBEE_IEEE_ADDRESS_ID = "ieee_address";
    public static final String FORUM_ZIGBEE_NETWORK_ADDRESS_ID = "ntwk_address";

    /**
     * Both in-progress values here are InProgress, as are FORUM_FW_UPDATE_STATUS_IN_PROGRESS,
     * FORUM_MODBUS_START_DISCO_IN_PROGRESS and FORUM_IN_PROGRESS, so a status equal to one equals
     * them all and the value alone does not say which operation it belongs to.
     */
    public static final String FORUM_ZIGBEE_VALUE_OPTIMIZATION_INPROGRESS = "InProgress";
    public static final String FORUM_ZIGBEE_VALUE_OPEN_STATUS = "Open";

    public static final String FORUM_ZIGBEE_VALUE_DISCO_INPROGRESS = "InProgress";
    /**
     * Start and Stop are the same text as FORUM_ACTION_START and FORUM_ACTION_STOP further down.
     */
    public static final String FORUM_ZIGBEE_VALUE_START_DISCO_ACTION = "Start";
    public static final String FORUM_ZIGBEE_VALUE_STOP_DISCO_ACTION = "Stop";

    public static final String FORUM_ZIGBEE_VALUE_TRANSMISSION_POWER_HIGH_LEVEL = "HighLevel";
    public static final String FORUM_ZIGBEE_VALUE_TRANSMISSION_POWER_LOW_LEVEL = "LowLevel";

    /**
     * Auto is a channel value, checked against the channel key rather than the channel_mode key
     * declared below.
     */
    public static final String FORUM_ZIGBEE_VALUE_CHANNEL_AUTO = "Auto";

    /**
     * whitelist is shared with FORUM_MODBUS_DISCOVERY_WHITELIST, and action with FORUM_ACTION, so
     * these keys are the same text across protocols.
     */
    public static final String FORUM_ZIGBEE_DISCOVERY_WHITELIST = "whitelist";
    public static final String FORUM_ZIGBEE_DISCOVERY_BLACKLIST = "blacklist";
    public static final String FORUM_ZIGBEE_DISCOVERY_ACTION = "action";
    public static final String FORUM_ZIGBEE_DISCOVERY_NETWORK_OPTIMISATION = "network_optimization";
    public static final String FORUM_ZIGBEE_CHANNEL_MODE = "channel_mode";

    public static final String FORUM_ZIGBEE_LOCATE_STATUS = "locate_status";
    public static final String FORUM_ZIGBEE_PROCESSOR_UPDATE_STATUS = "processor_update_status";

    /**
     * disco_status is the ZigBee discovery key, distinct from the Modbus discovery_status key
     * declared further down.
     */
    public static final String FORUM_ZIGBEE_DISCO_STATUS = "disco_status";
    public static final String FORUM_ZIGBEE_DEVICE_ACCEPTED_IDS = "discovered_device_identifiers";
    public static final String FORUM_ZIGBEE_NUMBER_DEVICES = "nb_devices";
    /**
     * nb_devices and nb_device_discovered are separate keys, so a count read under one name is not
     * found under the other.
     */
    public static final String FORUM_NUMBER_DEVICES_DISCOVERED="nb_device_discovered";
    public static final String FORUM_ZIGBEE_DEVICE_ADDRESS = "device_address";
    public static final String FORUM_ZIGBEE_QUALITY_LEVEL = "quality_level";
    /**
     * Each of lqi, rssi and per has a second key with a _link suffix; the plain and suffixed forms
     * are separate keys.
     */
    public static final String FORUM_ZIGBEE_LQI ="lqi";
    public static final String FORUM_ZIGBEE_LQI_LINK = "lqi_link";
    public static final String FORUM_ZIGBEE_RSSI = "rssi";
    public static final String FORUM_ZIGBEE_RSSI_LINK = "rssi_link";
    public static final String FORUM_ZIGBEE_PACKET_ERROR_RATE = "per";
    public static final String FORUM_ZIGBEE_PACKET_ERROR_RATE_LINK = "per_link";

    public static final String FORUM_ZIGBEE_RELATION_HAS_DEVICE_IDENTIFICATION = "has_device_identification";

    public static final String FORUM_ZIGBEE_ATTRIBUTE_SOURCE_ID = "source_id";
    public static final String FORUM_ZIGBEE_ATTRIBUTE_IEEE_ADDRESS = "ieee_address";

    /**
     * Firmware keys; revision, firmware_name and firmware_type are read from the same element as
     * the installation keys below.
     */
    public static final String FORUM_FW_REVISION = "revision";

    public static final String FORUM_FW_NAME = "firmware_name";
    public static final String FORUM_FW_TYPE = "firmware_type";


    public static final String FORUM_FW_INSTALLATION_PROGRESSION = "installation_progression";
    public static final String FORUM_FW_INSTALLATION_STATUS = "installation_status";
    /**
     * Failure and InProgress here equal FORUM_FAILURE and FORUM_IN_PROGRESS at the end of the
     * class.
     */
    public static final String FORUM_FW_UPDATE_STATUS_FAILURE = "Failure";
    public static final String FORUM_FW_UPDATE_STATUS_IN_PROGRESS = "InProgress";

    /**
     * Product family texts contain spaces, an ampersand, a slash and a period, and must be
     * compared in full; a startsWith check on Ambient would also match Ambient sensor.
     */
    public static final String FORUM_DEVICE_PRODUCT_FAMILY_POWER_METER ="Power Meter";
    public static final String FORUM_DEVICE_PRODUCT_FAMILY_CIRCUIT_BREAKER="Circuit Breaker";
    public static final String FORUM_DEVICE_PRODUCT_FAMILY_IO_DEVICE="I/O Device";
    public static final String FORUM_DEVICE_PRODUCT_FAMILY_GATEWAY_AND_SERVER="Gateway & Server";
    public static  final String FORUM_DEVICE_PRODUCT_FAMILY_AMBIENT="Ambient";
    public static final String FORUM_DEVICE_PRODUCT_FAMILY_AMBIENT_SENSOR="Ambient sensor";

    public static  final String FORUM_DEVICE_PRODUCT_FAMILY_COND_MONITORING="Cond. Monitoring";

    //MODBUS PARAMETER
    public static final String FORUM_MODBUS_ACTIVATION_ENABLE="Enabled";
    public static final String FORUM_MODBUS_ACTIVATION_DISABLE="Disabled";
    /**
     * discovery_status is the Modbus discovery key and is compared with
     * FORUM_MODBUS_START_DISCO_IN_PROGRESS declared below.
     */
    public static final String FORUM_MODBUS_START_DISCO_STATUS = "discovery_status";
    public static final String FORUM_MODBUS_DISCOVERY_WHITELIST = "whitelist";
    public static final String FORUM_MODBUS_DISCOVERY_USE_INSTALL_CODE = "use_install_code";
    public static final String FORUM_MODBUS_DISCOVERY_INSTALL_CODE = "install_code";

    public static final String FORUM_MODBUS_BAUD_RATE = "baud_rate";
    public static final String FORUM_MODBUS_PARITY = "parity";

    /**
     * Parity values are capitalised words, stored under the parity key.
     */
    public static final String FORUM_MODBUS_PARITY_NONE = "None";
    public static final String FORUM_MODBUS_PARITY_ODD = "Odd";
    public static final String FORUM_MODBUS_PARITY_EVEN = "Even";

    public static final String FORUM_MODBUS_NB_STOP_BITS = "nb_stop_bits";

    public static final String FORUM_MODBUS_FRAME_DELAY = "frames_delay";

    public static final String FORUM_MODBUS_SILENT_INTERVAL = "silent_interval";

    public static final String FORUM_MODBUS_TIMEOUT = "timeout";

    public static final String FORUM_MODBUS_TRANSMISSION_MODE = "transmission_mode";

    public static final String FORUM_MODBUS_NB_BITS = "nb_bits";
    /**
     * The two line keys use the short text lin_pol and lin_term_res, and their values are Connect
     * or Disconnect as declared just below.
     */
    public static final String FORUM_MODBUS_LINE_POLARIZED = "lin_pol";

    public static final String FORUM_MODBUS_LINE_TERMINATOR_RESISTANCE = "lin_term_res";

    public static final String FORUM_MODBUS_LINE_CONNECT = "Connect";
    public static final String FORUM_MODBUS_LINE_DISCONNECT = "Disconnect";

    public static final String FORUM_MODBUS_START_DISCO_IN_PROGRESS="InProgress";


    /**
     * Modbus function and settings names follow a dotted <kind>.<part> pattern, with parts
     * Function, Settings, VirtualDevice and DeviceSettings.
     */
    public static final String FORUM_MODBUS_TCP_CLIENT_FUNCTION_NAME = "ModbusTcpClient.Function";
    public static final String FORUM_MODBUS_TCP_SERVER_FUNCTION_NAME = "ModbusTcpServer.Function";
    public static final String FORUM_MODBUS_SERIAL_SLAVE_NAME = "ModbusSerialSlave.Function";
    public static final String FORUM_MODBUS_SERIAL_SLAVE_SETTINGS = "ModbusSerialSlave.Settings";
    public static final String FORUM_MODBUS_SERIAL_MASTER_NAME = "ModbusSerialMaster.Function";

    public static final String FORUM_MODBUS_VIRTUAL_SERVER_VIRTUAL_DEVICE_NAME = "ModbusVirtualServer.VirtualDevice";
    public static final String FORUM_MODBUS_TCP_SERVER_DEVICE_SETTINGS_NAME = "ModbusTcpServer.DeviceSettings";


    /**
     * slave_id, unit_id, local_id and address are four separate keys.
     */
    public static final String FORUM_MODBUS_SLAVE_ID = "slave_id";

    public static final String FORUM_MODBUS_UNIT_ID = "unit_id";

    public static final String FORUM_MODBUS_LOCAL_ID = "local_id";

    public static final String FORUM_MODBUS_ADDRESS = "address";

    /**
     * The communication link relation is is_linked_to, and its status key takes one of the four
     * capitalised values below.
     */
    public static final String FORUM_COMMUNICATION_RELATION = "is_linked_to";
    public static final String FORUM_COMMUNICATION_STATUS = "status";
    public static final String FORUM_COMMUNICATION_STATUS_CONNECTED = "Connected";
    public static final String FORUM_COMMUNICATION_STATUS_NOT_CONNECTED = "NotConnected";
    public static final String FORUM_COMMUNICATION_STATUS_CONNECTING = "Connecting";

    public static final String FORUM_COMMUNICATION_STATUS_REMOVING = "Removing";

    public static final String FORUM_DEVICE_ID_VALUE = "forum_device_id";

    /**
     * FORUM_ELECTRICAL_DEVICE_MEASUREMENT_POINT_ID_VALUE, FORUM_USAGE_MEASUREMENT_POINT_ID_VALUE
     * and FORUM_MEASUREMENTPOINT_ID all hold forum_measurement_point_id, so a key written under
     * one name is read back under the others.
     */
    public static final String FORUM_ELECTRICAL_DEVICE_MEASUREMENT_POINT_ID_VALUE = "forum_measurement_point_id";

    public static final String FORUM_MOUNTING_POSITION_UPSTREAM = "Upstream";
    public static final String FORUM_MOUNTING_POSITION_DOWNSTREAM= "Downstream";


    /**
     * Current flow values are Direct or Reverse; Available belongs to the neutral current slot.
     */
    public static final String FORUM_ELECTRICAL_CHARACTERISTICS_CURRENT_FLOW_DIRECT = "Direct";
    public static final String FORUM_ELECTRICAL_CHARACTERISTICS_CURRENT_FLOW_REVERSE = "Reverse";
    public static final String FORUM_ELECTRICAL_CHARACTERISTICS_NEUTRAL_CURRENT_SLOT_AVAILABLE = "Available";

    /**
     * FORUM_USAGE_TYPE is the middle segment of FORUM_USAGE_MAPPING_ATTRIBUTE, as
     * FORUM_COMMODITY_TYPE is of the commodity path.
     */
    public static final String FORUM_USAGE_NAME = "usage_name";
    public static final String FORUM_USAGE_TYPE = "usage_type";
    public static final String FORUM_USAGE_ID_VALUE = "forum_usage_id";
    public static final String FORUM_USAGE_MEASUREMENT_POINT_ID_VALUE ="forum_measurement_point_id";

    public static final String FORUM_COMMODITY_TYPE = "commodity_type";
    public static final String FORUM_COMMODITY_NAME = "commodity_name";

    /**
     * Constant names spell contextualisation with an s while the stored text uses
     * contextualization with a z, so data must be searched for the latter.
     */
    public static final String FORUM_CONTEXTUALISATION_ID = "forum_contextualization_id";
    public static final String FORUM_CONTEXTUALISATION_TYPE = "contextualization_setting_type";

    public static final String FORUM_MEASUREMENTPOINT_ID = "forum_measurement_point_id";

    public static final String FORUM_ELECTRICAL_DEVICE_TYPE_BREAKER_WITH_LOAD = "BreakerWithLoad";
    public static final String FORUM_LOAD_NAME = "load_name";
    public static final String FORUM_LOAD_ZONE = "load_zone";
    public static final String FORUM_LOAD_OPERATING_THRESHOLD = "load_operating_threshold";

    public static final String FORUM_MEASUREMENT_FUNCTION = "MeasurementPoint.Function";

    public static final String FORUM_DURATION_PARAM = "duration";

    /**
     * Firmware type values Dev and Demo are stored under the firmware_type key.
     */
    public static final String FORUM_FW_TYPE_DEV = "Dev";
    public static final String FORUM_FW_TYPE_DEMO = "Demo";

    /**
     * The action key takes Start, Stop or Apply; Start and Stop equal the ZigBee discovery action
     * values.
     */
    public static final String FORUM_ACTION="action";

    public static final String FORUM_ACTION_START = "Start";
    public static final String FORUM_ACTION_STOP = "Stop";

    public static final String FORUM_ACTION_APPLY ="Apply";

    /**
     * IP assignment modes are stored as Static, Bootp or Dhcp, with only the first letter
     * capitalised.
     */
    public static final String FORUM_IP_ASSIGNMENT_MODE = "assignment_mode";

    public static final String FORUM_ASSIGNMENT_MODE_STATIC = "Static";
    public static final String FORUM_ASSIGNMENT_MODE_BOOTP = "Bootp";
    public static final String FORUM_ASSIGNMENT_MODE_DHCP = "Dhcp";
    public static  final String FORUM_IP_ADDRESS = "ip_address";

   public static final String CUSTOM_COUNT_ELEMENT = "Custom";

    public static final String FORUM_CONNECTION_STATUS ="connection_status";

    public static final String FORUM_CONNECTION_URL = "connection_url";

    public static final String FORUM_DIAGNOSTICS = "diagnostics";

    public static final String FORUM_TIMESERVER_URL = "timeserver_url";

    //Meta data
    public static final String STRING_METADATA_TYPE ="STRING";
    /**
     * Metadata type tags are upper-case text, unlike the keys elsewhere; the two enum tags differ
     * by whether the enum holds strings or numbers.
     */
    public static final String INTEGER_METADATA_TYPE = "INTEGER";
    public static final String LONG_INTEGER_METADATA_TYPE = "INTEGER";
    public static final String LONG_METADATA_TYPE = "LONG";
    public static final String UNSIGNED_INT_METADATA_TYPE = "UNSIGNED_INTEGER";
    public static final String BOOLEAN_METADATA_TYPE = "BOOLEAN";

    public static final String FLOAT_METADATA_TYPE = "FLOAT";

    public static final String STRING_ENUM_METADATA_TYPE = "STRING_FROM_ENUM";
    public static final String NUMBER_FROM_ENUM = "NUMBER_FROM_ENUM";

    /**
     * Datetime server keys; the address mode key holds server_address_mod, which must be matched
     * as written.
     */
    public static final String FORUM_DATETIME_PRIMARY_SERVER_ADDRESS = "primary_server_address";
    public static final String FORUM_DATETIME_SECONDARY_SERVER_ADDRESS = "secondary_server_address";
    public static final String FORUM_DATETIME_POLLING_INTERVAL = "polling_interval";
    public static final String FORUM_DATETIME_SERVER_ADDRESS_MODE = "server_address_mod";

    /**
     * parameters_info is a separate key from parameters.
     */
    public static final String FORUM_PARAMETERS_INFO ="parameters_info";

    public static final String FORUM_MODELING_PACKAGE_ID ="modeling_package_id";

    public static final String FORUM_TCP_PORT ="tcp_port";

    /**
     * General InProgress and Failure values, shared by text with the firmware, ZigBee and Modbus
     * status constants above.
     */
    public static final String FORUM_IN_PROGRESS = "InProgress";

    public static final String FORUM_FAILURE = "Failure";




}
