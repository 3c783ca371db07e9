/*
 * Gathers the JSON keys and enumerated values of the EDM model next to their Forum counterparts,
 * and converts single values between the two vocabularies through static lookups. Each converter
 * reads only its argument: most answer null for null or unknown input, getEdmDataQuality(String)
 * throws instead, and the firmware converters fall back to false or "OK". A second path turns a
 * Vert.x AsyncResult from a Forum call into a failed Future or Promise carrying an EdmException,
 * whose HTTP code comes from convertForumErrorStatusToHttpCode or defaults to 500. Every field is
 * final, so the methods share no mutable state and need no call order.
 */
package com.se.gxl.edm.helpers;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; the private constructor keeps it from being instantiated. Several
 * constants in different groups share one literal, such as "name" under EDM_NAME, NETWORK_NAME,
 * NODE_NAME and DEVICE_NAME, or "GOOD" under EDM_QUALITY_GOOD, NODE_SIGNAL_GOOD and
 * WIFI_SIGNAL_GOOD. Changing one of them leaves its twins as they are, and a search by literal
 * value finds more than one constant.
 */
public class EdmToForumHelper {

    // Common fields
    public static final String EDM_ID = "_id";
    /**
     * Same literal as COMMUNICATION_NETWORKS_DIGITALIO_PDM_SHORT_NAME_ID further down; the two
     * constants name one key, so a change to either must be made to both if they are to keep
     * matching.
     */
    public static final String EDM_PDM_SHORT_NAME_ID = "pdmShortNameId";
    public static final String EDM_NAME = "name";

    // Used for Nodes and Device
    public static final String EDM_NETWORK_ID = "networkId";
    /**
     * Plural key beside the singular networkId above; the two literals differ only by the trailing
     * s, so pick the constant rather than retyping the string.
     */
    public static final String EDM_NETWORKS = "networkIds";
    /**
     * The HEALTH_STATE_* strings returned by getEdmDataHealthState are upper snake case, for
     * example "LOST_OF_REDUNDANCY" from the Forum name "LostOfRedundancy".
     */
    public static final String EDM_HEALTH_STATE = "healthState";

    //Common Links
    public static final String EDM_LINKS = "_links";

    // Devices fields
    public static final String EDM_SETTINGS = "settings";
    public static final String EDM_HAS_METADATA = "hasMetadata";
    public static final String EDM_HAS_SCANNERS = "hasScanners";
    public static final String EDM_HAS_DATA_POINTS = "hasDataPoints";
    public static final String EDM_HAS_MEASUREMENTS = "hasMeasurements";

    // Channel : Measurements & DataPoints
    public static final String EDM_TYPE = "type";
    /**
     * Shares the literal "type" with NETWORK_TYPE and NODE_TYPE in the Forum groups further down.
     */
    public static final String EDM_MODULES = "modules";
    public static final String EDM_DEFINITIONS = "definitions";
    public static final String EDM_RANK = "rank";
    public static final String EDM_COM_LOSS_DURATION = "communicationLossDuration";
    public static final String EDM_VALUE = "value";
    public static final String EDM_CREATED_AT = "createdAt";
    public static final String EDM_IS_RUNNING = "isRunning";
    public static final String EDM_COMPLETION = "completion";
    public static final String EDM_REMAINING_TIME = "remainingTime";

    // Validation rule fields
    public static final String EDM_READ_ONLY = "readOnly";
    public static final String EDM_IS_REQUIRED = "isRequired";
    public static final String EDM_MIN_LENGTH = "minLength";
    public static final String EDM_MAX_LENGTH = "maxLength";
    public static final String EDM_MIN = "min";
    public static final String EDM_MAX = "max";
    public static final String EDM_ENUM = "enum";
    public static final String EDM_STEP = "step";
    public static final String EDM_REGULAR_EXPRESSION = "regularExpression";

    // DataPoint
    public static final String EDM_USAGES = "usages";
    public static final String EDM_CUSTOM_USAGE_INSTANCE_CODE = "us";

    // Subdevices
    public static final String IO_BLOCK_EXTENSION = "io_block";
    public static final String ZIGBEE_EXTENSION = "zigbee";
    public static final String MODBUS_EXTENSION = "modbus";

    // Zigbee settings
    public static final String EDM_CHANNEL_MODE = "channelMode";
    public static final String EDM_CHANNEL = "channel";
    /**
     * getEdmZigbeeTransmissionPower and getForumZigbeeTransmissionPower convert between the Forum
     * transmission power names HighLevel/LowLevel and the EDM values HIGH/LOW defined further
     * down.
     */
    public static final String EDM_TRANS_POWER = "transmissionPower";
    public static final String EDM_ENERGY_DUTY_CYCLE = "dutyCycleEnergy";
    public static final String EDM_AMBIENT_DUTY_CYCLE = "dutyCycleAmbient";
    public static final String EDM_CONTROL_DUTY_CYCLE = "dutyCycleControl";
    public static final String EDM_IS_NETWORK_OPTI_ON_GOING = "isNetworkOptimizationOnGoing";
    public static final String EDM_NETWORK_PAN_ID = "networkPanId";

    // Modbus serial Line
    public static final String EDM_BAUD_RATE = "baudRate";
    public static final String EDM_PARITY = "parity";
    /**
     * The three parity literals are return values of getEdmModbusParityByForumValue and case
     * labels in getForumModbusParityByEdmValue. Case labels need compile-time constants, so these
     * must stay static final with literal initialisers, and no two of them may share a value or
     * that switch stops compiling.
     */
    public static final String EDM_MODBUS_PARITY_NONE = "NONE";
    public static final String EDM_MODBUS_PARITY_ODD = "ODD";
    public static final String EDM_MODBUS_PARITY_EVEN = "EVEN";
    public static final String EDM_NB_STOP_BITS = "numberOfStopBits";
    public static final String EDM_FRAME_DELAY = "frameDelay";
    public static final String EDM_SILENT_INTERVAL = "silentInterval";
    public static final String EDM_TIMEOUT = "timeout";
    public static final String EDM_CONNECTION_TIMEOUT = "connectionTimeout";
    public static final String EDM_MESSAGE_TIMEOUT = "messageTimeout";
    public static final String EDM_IS_SERIAL_LINE_POLARIZED = "isSerialLinePolarized";
    public static final String EDM_HAS_TERMINATOR_RESISTANCE = "hasTerminatorResistance";

    // Digital IO settings
    public static final String COMMUNICATION_NETWORKS_DIGITALIO_MODE = "mode";
    public static final String COMMUNICATION_NETWORKS_DIGITALIO_PULSE_WEIGHT = "pulseWeight";
    public static final String COMMUNICATION_NETWORKS_DIGITALIO_MEANING_WHEN_TRUE = "meaningWhenTrue";
    public static final String COMMUNICATION_NETWORKS_DIGITALIO_MEANING_WHEN_FALSE = "meaningWhenFalse";
    /**
     * Same literal as EDM_PDM_SHORT_NAME_ID in the common fields, so both constants address one
     * key.
     */
    public static final String COMMUNICATION_NETWORKS_DIGITALIO_PDM_SHORT_NAME_ID = "pdmShortNameId";
    public static final String COMMUNICATION_NETWORKS_DIGITALIO_CUSTOM_UNIT = "customUnit";
    public static final String COMMUNICATION_NETWORKS_DIGITALIO_CUSTOM_DERIVED_UNIT = "customDerivedUnit";

    // Data and command response fields
    public static final String EDM_ERROR = "error";
    public static final String EDM_ERROR_CODE = "code";
    public static final String EDM_ERROR_MESSAGE = "message";
    public static final String EDM_QUALITY = "quality";
    /**
     * Returned by the no-argument getEdmDataQuality and mapped from the Forum value "Good" by the
     * overload; BAD and QUESTIONABLE below come from "Bad" and "Questionable" the same way.
     */
    public static final String EDM_QUALITY_GOOD = "GOOD";
    public static final String EDM_QUALITY_BAD = "BAD";
    public static final String EDM_QUALITY_QUESTIONABLE = "QUESTIONABLE";

    // Node fields
    public static final String EDM_PROTOCOL_TYPE_IP = "IP";

    // Firmware fields
    public static final String EDM_FW_TYPE_OFFICIAL = "OFFICIAL";
    public static final String EDM_FW_TYPE_DRAFT = "DRAFT";
    public static final String EDM_FW_TYPE_DEMO = "DEMO";

    public static final String EDM_FW_STANDARD = "standard";
    public static final String EDM_CRYPT_ALGORITHM = "cryptAlgorithm";

    /**
     * Same literal as EDM_MODBUS_PARITY_NONE, though declared separately, so editing one leaves
     * the other as it is.
     */
    public static final String EDM_CRYPT_ALGORITHM_NONE = "NONE";
    /**
     * Declared as a boxed Integer, not int, so it is not a compile-time constant and cannot serve
     * as a case label in a switch.
     */
    public static final Integer EDM_CRYPT_ALGORITHM_RANK = 0;
    public static final String FIRMWARE_MODULE_STANDARD = null;

    public static final String EDM_FW_SIGNATURE = "signature";
    public static final String EDM_FW_SIGNATURE_RSA4096 = "RSA4096";

    // Constants
    public static final int FW_UPDATE_CMD_COM_LOSS_DURATION_MIN = 0;
    public static final int FW_UPDATE_CMD_COMMAND_DURATION_MIN = 0;
    /**
     * Upper end of a command duration range whose lower end is FW_UPDATE_CMD_COMMAND_DURATION_MIN,
     * 0; EDM_MAX_INSTALL_TIME_CONSTANT below copies it, so raising this to 600 also raises the
     * install time constant to 600.
     */
    public static final int FW_UPDATE_CMD_COMMAND_DURATION_MAX = 300;

    public static final String EDM_MAX_INSTALL_TIME = "maxInstallTime";
    /**
     * Set from FW_UPDATE_CMD_COMMAND_DURATION_MAX rather than from its own literal, so it is 300
     * and follows any change to that bound. Both are int compile-time constants, so other classes
     * that read them get the value inlined when they are compiled and must be recompiled to see a
     * new one.
     */
    public static final int EDM_MAX_INSTALL_TIME_CONSTANT = FW_UPDATE_CMD_COMMAND_DURATION_MAX;

    // Command fields and constants
    public static final String EDM_CMD = "commands";
    public static final String EDM_CMD_ERROR_CODE_NOK = "NOK";
    /**
     * Holds the same literals, "OK" and "NOK", that
     * convertEdmFirmwareErrorWithForumInstallationStatus returns written inline.
     */
    public static final String EDM_CMD_ERROR_CODE_OK = "OK";
    public static final String EDM_CMD_ERROR_MESSAGE_OK = "No error";

    /**
     * Command ids are dotted lower camel case while the paired *_NAME constants are upper case
     * without dots, as fwUpdate.installModule against FWUPDATE_INSTALLMODULE. Neither can be
     * derived from the other with camelToSnake, which turns "fwUpdate.installModule" into
     * "FW_UPDATE.INSTALL_MODULE".
     */
    public static final String EDM_CMD_FWUPDATE_START_ID = "fwUpdate.start";
    public static final String EDM_CMD_FWUPDATE_START_NAME = "FWUPDATE_START";
    public static final String EDM_CMD_FWUPDATE_END_ID = "fwUpdate.end";
    public static final String EDM_CMD_FWUPDATE_END_NAME = "FWUPDATE_END";
    public static final String EDM_CMD_FWUPDATE_INSTALLMODULE_ID = "fwUpdate.installModule";
    public static final String EDM_CMD_FWUPDATE_INSTALLMODULE_NAME = "FWUPDATE_INSTALLMODULE";
    public static final String EDM_CMD_DURATION = "commandDuration";
    public static final String EDM_CMD_PARAMETERS = "parameters";
    /**
     * A parameter name such as this can be passed to getCommandParameterValueInParameterList,
     * which scans a parameters array for the first object whose "name" equals it and returns that
     * object's value as text.
     */
    public static final String EDM_CMD_FWUPDATE_PARAMETER_MODULE_ID = "moduleId";

    public static final String EDM_CMD_AUTH_CHANGE_PASSWORD_ID = "authent.changePassword";
    public static final String EDM_CMD_AUTH_CHANGE_PASSWORD_NAME = "AUTHENT_CHANGEPASSWORD";
    public static final String EDM_CMD_AUTH_CHANGE_PARAMETER_OLD_PASSWORD = "oldPassword";
    public static final String EDM_CMD_AUTH_CHANGE_PARAMETER_NEW_PASSWORD = "newPassword";

    public static final String EDM_CMD_DEVICE_REBOOT_ID = "device.reboot";
    public static final String EDM_CMD_DEVICE_REBOOT_NAME = "DEVICE_REBOOT";

    // Service discovery fields and constants
    public static final String EDM_TIME_TO_LIVE = "_timeToLive";
    /**
     * Key beside _timeToLive; the values offered for it below are three times the matching
     * _timeToLive values.
     */
    public static final String EDM_LINKS_TIME_TO_LIVE = "_linksTimeToLive";
    /**
     * Key for the ratio between the two lifetimes; EDM_DATA_EXPIRY_RATIO_VS_TIME_TO_LIVE_CONSTANT
     * gives that ratio as 3.
     */
    public static final String EDM_DATA_EXPIRY_RATIO_VS_TIME_TO_LIVE = "dataExpiryRatioVsTimeToLive";

    public static final String EDM_SERVICE_DISCOVERY = "service-discovery";
    public static final String EDM_SERVICE_DISCOVERY_INTERFACE = "edm:api:http:edm/field/service-discovery/v1";
    public static final String EDM_SERVICE_DISCOVERY_VERSION = "1.0.0";

    /**
     * Boxed Integer, so the products below are computed by unboxing when the class is initialised,
     * not folded by the compiler.
     */
    public static final Integer EDM_DATA_EXPIRY_RATIO_VS_TIME_TO_LIVE_CONSTANT = 3;
    public static final Integer EDM_TIME_TO_LIVE_CONSTANT_NONE = 0;
    public static final Integer EDM_TIME_TO_LIVE_CONSTANT_HIGH = 30;
    /**
     * Lower of the two non-zero lifetimes; EDM_TIME_TO_LIVE_CONSTANT_NONE at 0 sits beside them.
     */
    public static final Integer EDM_TIME_TO_LIVE_CONSTANT_LOW = 5;

    /**
     * Derived rather than written out: 3 × 30 = 90 here and 3 × 5 = 15 for LOW below. Both read
     * fields declared above them; moving these lines above those fields is an illegal forward
     * reference and will not compile, and a ratio of 4 would give 120 and 20.
     */
    public static final Integer EDM_LINKS_TIME_TO_LIVE_CONSTANT_HIGH = (EDM_DATA_EXPIRY_RATIO_VS_TIME_TO_LIVE_CONSTANT * EDM_TIME_TO_LIVE_CONSTANT_HIGH);
    public static final Integer EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW = (EDM_DATA_EXPIRY_RATIO_VS_TIME_TO_LIVE_CONSTANT * EDM_TIME_TO_LIVE_CONSTANT_LOW);

    // Forum fields in response
    public static final String NETWORK_IS_ENABLED = "isEnabled";
    public static final String NETWORK_NAME = "name";
    public static final String NETWORK_TYPE = "type";
    public static final String NETWORK_MAX_NUMBER_OF_DEVICES = "maxNumberOfDevices";
    public static final String NETWORK_QUALITY = "quality";
    public static final String NETWORK_ZIGBEE_TYPE = "ZIGBEE";
    /**
     * Holds "MODBUS_SL", the same literal as NODE_TYPE_MODBUS_SL; the constant name leaves out the
     * SL part, so look at the value when matching serial line networks.
     */
    public static final String NETWORK_MODBUS_TYPE = "MODBUS_SL";
    public static final String NETWORK_MODBUS_TCP_TYPE = "MODBUS_TCP";
    public static final String NETWORK_MODBUS_VIRTUAL_TYPE = "MODBUS_VIRTUAL";
    /**
     * DIGITAL_IO appears under both the network types here and the node types below with the same
     * literal.
     */
    public static final String NETWORK_TYPE_DIGITAL_IO = "DIGITAL_IO";

    // Forum zigbee settings fields in response
    public static final String EDM_ZIGBEE_VALUE_TRANSMISSION_POWER_HIGH_LEVEL = "HIGH";
    /**
     * The two transmission power literals are returned by getEdmZigbeeTransmissionPower and used
     * as case labels in getForumZigbeeTransmissionPower, so they must remain compile-time
     * constants with distinct values.
     */
    public static final String EDM_ZIGBEE_VALUE_TRANSMISSION_POWER_LOW_LEVEL = "LOW";

    // Forum node fields in response
    public static final String NODE_MASTER = "isMaster";
    public static final String NODE_NAME = "name";
    public static final String NODE_QUALITY = "quality";
    public static final String NODE_TRANSMITS = "transmits";
    public static final String NODE_DERIVES = "derives";
    public static final String NODE_RANK = "rank";
    public static final String NODE_CONNECTION = "connectionStatus";
    public static final String NODE_TYPE = "type";
    public static final String NODE_ADDRESS = "address";
    public static final String NODE_BELONGS_TO_DEVICE = "belongsToDevice";
    public static final String NODE_IS_PART_OF_NETWORK = "isPartOfNetwork";
    /**
     * Node type literals: ZIGBEE_PRO and ZIGBEE_GREEN_POWER differ from the network type ZIGBEE,
     * while MODBUS_SL, MODBUS_TCP and DIGITAL_IO repeat the network type literals.
     */
    public static final String NODE_TYPE_ZIGBEE_PRO = "ZIGBEE_PRO";
    public static final String NODE_TYPE_MODBUS_SL = "MODBUS_SL";
    public static final String NODE_TYPE_MODBUS_TCP = "MODBUS_TCP";
    public static final String NODE_TYPE_ZIGBEE_GREEN = "ZIGBEE_GREEN_POWER";
    public static final String NODE_TYPE_DIGITAL_IO = "DIGITAL_IO";
    public static final String NODE_CONNECTION_CONNECTED = "CONNECTED";
    public static final String NODE_CONNECTION_NOT_CONNECTED = "NOT_CONNECTED";
    public static final String NODE_CONNECTION_REMOVING = "REMOVING";
    public static final String NODE_CONNECTION_JOINING = "JOINING";

    /**
     * Same four literals as the WIFI_SIGNAL_* constants but without threshold values;
     * getEdmSignalQualityFromForumSignalLevel returns the WIFI_SIGNAL_* ones.
     */
    public static final String NODE_SIGNAL_EXCELLENT = "EXCELLENT";
    public static final String NODE_SIGNAL_GOOD = "GOOD";
    public static final String NODE_SIGNAL_FAIR = "FAIR";
    public static final String NODE_SIGNAL_WEAK = "WEAK";

    // Edm zigbee node fields
    public static final String EDM_NODE_SIGNAL_QUALITY = "signalQuality";
    public static final String EDM_ZIGBEE_NODE_LQI = "lqi";
    public static final String EDM_ZIGBEE_NODE_RSSI = "rssi";
    public static final String EDM_ZIGBEE_NODE_PACKET_ERROR_RATE = "packetErrorRate";

    // Forum generic status fields in response
    public static final String DEVICES = "devices";
    public static final String DEVICE_BRAND = "brand";
    public static final String DEVICE_COMMERCIAL_REFERENCE = "commercialReference";
    public static final String DEVICE_VERSION = "version";
    public static final String DEVICE_NAME = "name";

    public static final String EMPTY_STRING = "";

    // Datapoint fields
    public static final String EDM_DATAPOINT_ELECTRICAL_SLOT_PHASE_1 = "slot1Phase";
    public static final String EDM_DATAPOINT_ELECTRICAL_SLOT_PHASE_2 = "slot2Phase";
    public static final String EDM_DATAPOINT_ELECTRICAL_SLOT_PHASE_3 = "slot3Phase";
    public static final String EDM_DATAPOINT_ELECTRICAL_SLOT_PHASE_4 = "slot4Phase";
    /**
     * Case labels in getForumCurrentFlowValueFromEdmSlotSignValue, where "+" gives "Direct" and
     * "-" gives "Reverse"; they must stay distinct compile-time constants.
     */
    public static final String EDM_DATAPOINT_ELECTRICAL_SLOT_SIGN_POSITIVE = "+";
    public static final String EDM_DATAPOINT_ELECTRICAL_SLOT_SIGN_NEGATIVE = "-";
    /**
     * Not handled by getForumCurrentFlowValueFromEdmSlotSignValue, so an "N" slot sign maps to
     * null there.
     */
    public static final String EDM_DATAPOINT_ELECTRICAL_SLOT_PHASE_NEUTRAL = "N";
    public static final String EDM_DATAPOINT_ELECTRICAL_POWER_FACTOR_SIGN_CONVENTION = "powerFactorSign";
    public static final String EDM_DATAPOINT_ELECTRICAL_NEUTRAL_VOLTAGE_SENSOR = "neutralVT";

    /**
     * IO pin modes are title case, "Status" and "Pulse", unlike the upper-case enumerations
     * elsewhere in this class, so compare them with the exact casing.
     */
    public static final String IO_PIN_MODE_STATUS = "Status";
    public static final String IO_PIN_MODE_PULSE = "Pulse";

    public static final String WIFI_SIGNAL_EXCELLENT = "EXCELLENT";
    /**
     * Thresholds tested with strict greater-than in getEdmSignalQualityFromForumSignalLevel: above
     * 80 is EXCELLENT, 68 to 80 GOOD, 38 to 67 FAIR, and 37 or less WEAK. They must stay in
     * descending order, 80 > 67 > 37, or a middle band becomes unreachable.
     */
    public static final int WIFI_SIGNAL_EXCELLENT_VALUE = 80;
    public static final String WIFI_SIGNAL_GOOD = "GOOD";
    public static final int WIFI_SIGNAL_GOOD_VALUE = 67;
    public static final String WIFI_SIGNAL_FAIR = "FAIR";
    public static final int WIFI_SIGNAL_FAIR_VALUE = 37;
    /**
     * No threshold goes with WEAK; it is the fallback for every level not above
     * WIFI_SIGNAL_FAIR_VALUE, negative levels included.
     */
    public static final String WIFI_SIGNAL_WEAK = "WEAK";

    public static final String EDM_HARDWARE_TYPE = "Engineering Prototype";
    public static final String EDM_HARDWARE_PRODUCTION_TYPE = "Production Sample";

    public static final String FACET_PORT_TYPE = "port";
    public static final String FACET_REF_TYPE = "reference";
    public static final String FACET_NET_TYPE = "network";
    public static final String FACET_ELEC_TYPES = "electrical";
    public static final String FACET_MODBUS_SERIAL_LINE = "modbusSerialLine";
    public static final String FACET_MODBUS_TCP = "modbusTcp";

    /**
     * Returned by getEdmDataHealthState for the Forum names Nominal, LostOfRedundancy, Degraded
     * and OutOfOrder in that order; HEALTH_STATE_LOST holds the full "LOST_OF_REDUNDANCY", not
     * just "LOST".
     */
    public static final String HEALTH_STATE_NOMINAL = "NOMINAL";
    public static final String HEALTH_STATE_LOST = "LOST_OF_REDUNDANCY";
    public static final String HEALTH_STATE_DEGRADED = "DEGRADED";
    public static final String HEALTH_STATE_OUT_ORDER = "OUT_OF_ORDER";

    /**
     * Holds the same literal as ZIGBEE_EXTENSION in the subdevice group.
     */
    public static final String FACET_ZIGBEE = "zigbee";
    public static final String FACET_DIGITAL_IO = "digitalIO";

    public static final String PDM_CUSTOM_SHORT_ID = "";

    // Date/Time settings
    public static final String EDM_DATE_TIME_MODE_MANUAL = "MANUAL";
    public static final String EDM_DATE_TIME_MODE_NTP = "NTP";
    public static final String EDM_DATE_TIME_MODE_ETP = "ETP";

    //header response parameters
    public static final String EDM_RESPONSE_LOCATION = "Location";


    private static final Logger LOG = LoggerFactory.getLogger(EdmToForumHelper.class);
    public static final String HEX_PREFIX = "0x";

    /**
     * Private and empty so the class is reached only through its static members.
     */
    private EdmToForumHelper() {
        /* Utils class */
    }

    /**
     * Looks the Forum status name up in ForumStatusEnum and returns that entry's HTTP code; a name
     * the lookup does not find falls back to HttpResponseStatus.INTERNAL_SERVER_ERROR, 500. The
     * map and orElse chain picks the fallback only when the lookup comes back empty, so a known
     * status keeps its own code even when that code is itself 500.
     */
    public static int convertForumErrorStatusToHttpCode(String statusName) {
        return ForumStatusEnum.findStatusByName(statusName)
                .map(ForumStatusEnum::getHttpCode)
                .orElse(HttpResponseStatus.INTERNAL_SERVER_ERROR.code());
    }
    /**
     * Fixed answer with no input: always GOOD, unlike the overload below, which reads a Forum
     * value.
     */
    public static String getEdmDataQuality() {
        return EDM_QUALITY_GOOD;
    }

    /**
     * Maps Forum's capitalised quality names to the EDM upper-case ones. Null passes through as
     * null, but any other unknown string, including "GOOD" or "good", throws
     * IllegalStateException, so callers must pass only the three Forum spellings or catch the
     * exception.
     */
    public static String getEdmDataQuality(String quality) {
        if (quality == null) {
            return null;
        }
        // A switch on a String compares with equals, so matching is exact and case-sensitive.
        switch (quality) {
            case "Good":
                return EDM_QUALITY_GOOD;
            case "Bad":
                return EDM_QUALITY_BAD;
            case "Questionable":
                return EDM_QUALITY_QUESTIONABLE;
            default:
                // Unlike the sibling converters, which answer null for unknown values, this one
                // raises an exception that carries the offending value in its message.
                throw new IllegalStateException("Forum quality is not supported: " + quality);
        }
    }

    /**
     * Null and any name outside the four Forum spellings both give null, so a null result cannot
     * tell a missing state from an unknown one; "OutOfOrder" becomes OUT_OF_ORDER, while
     * "OUT_OF_ORDER" itself gives null.
     */
    public static String getEdmDataHealthState(String healthState) {
        if (healthState == null) {
            return null;
        }
        return switch (healthState) {
            case "Nominal" -> HEALTH_STATE_NOMINAL;
            case "LostOfRedundancy" -> HEALTH_STATE_LOST;
            case "Degraded" -> HEALTH_STATE_DEGRADED;
            case "OutOfOrder" -> HEALTH_STATE_OUT_ORDER;
            default -> null;
        };
    }

    /**
     * Accepts any object and matches its toString, so a string or an enum printing as HighLevel or
     * LowLevel both work; the result is HIGH or LOW, and null or any other spelling gives null.
     * Paired with getForumZigbeeTransmissionPower, "HighLevel" goes to HIGH and back to
     * "HighLevel".
     */
    public static String getEdmZigbeeTransmissionPower(Object transmitPower) {
        if (transmitPower == null) {
            return null;
        }
        switch (transmitPower.toString()) {
            case "HighLevel":
                return EDM_ZIGBEE_VALUE_TRANSMISSION_POWER_HIGH_LEVEL;
            case "LowLevel":
                return EDM_ZIGBEE_VALUE_TRANSMISSION_POWER_LOW_LEVEL;
            default:
                return null;
        }
    }

    /**
     * Inverse of getEdmZigbeeTransmissionPower: the case labels are the EDM constants, so only the
     * exact strings HIGH and LOW map back, to "HighLevel" and "LowLevel"; lower-case "high" or
     * null gives null.
     */
    public static String getForumZigbeeTransmissionPower(Object transmitPower) {
        if (transmitPower == null) {
            return null;
        }
        switch (transmitPower.toString()) {
            case EDM_ZIGBEE_VALUE_TRANSMISSION_POWER_HIGH_LEVEL:
                return "HighLevel";
            case EDM_ZIGBEE_VALUE_TRANSMISSION_POWER_LOW_LEVEL:
                return "LowLevel";
            default:
                return null;
        }
    }

    /**
     * Forum parity names None, Odd and Even become NONE, ODD and EVEN. The input is matched
     * through toString, so non-string objects work if they print that way, and anything else, or
     * null, gives null.
     */
    public static String getEdmModbusParityByForumValue(Object forumValue) {
        if (forumValue == null) {
            return null;
        }
        switch (forumValue.toString()) {
            case "None":
                return EDM_MODBUS_PARITY_NONE;
            case "Odd":
                return EDM_MODBUS_PARITY_ODD;
            case "Even":
                return EDM_MODBUS_PARITY_EVEN;
            default:
                return null;
        }
    }

    /**
     * Reverse of getEdmModbusParityByForumValue, but typed String rather than Object, so callers
     * holding another type must convert first; a round trip such as "Even" to EVEN and back yields
     * "Even" again.
     */
    public static String getForumModbusParityByEdmValue(String edmValue) {
        if (edmValue == null) {
            return null;
        }
        return switch (edmValue) {
            case EDM_MODBUS_PARITY_NONE -> "None";
            case EDM_MODBUS_PARITY_ODD -> "Odd";
            case EDM_MODBUS_PARITY_EVEN -> "Even";
            default -> null;
        };
    }

    /**
     * Returns a boxed Boolean with three outcomes: "Connect" gives true, "Disconnect" false, and
     * null or any other text null. Callers unboxing into a primitive boolean must check for null
     * first, or an unknown value throws NullPointerException.
     */
    public static Boolean getEdmModbusSerialLineByForumValue(Object forumValue) {
        if (forumValue == null) {
            return null;
        }
        switch (forumValue.toString()) {
            case "Connect":
                return true;
            case "Disconnect":
                return false;
            default:
                return null;
        }
    }

    /**
     * Inverse of getEdmModbusSerialLineByForumValue: null stays null, true becomes "Connect" and
     * false "Disconnect".
     */
    public static String getForumModbusSerialLineByEdmValue(Boolean value) {
        if (value == null) {
            return null;
        }
        // Boolean.TRUE.equals compares by value, so any Boolean holding true maps to "Connect",
        // whatever instance it is.
        return Boolean.TRUE.equals(value) ? "Connect" : "Disconnect";
    }

    /**
     * Reads the Forum roles as an integer bitmask from the argument's toString and returns the
     * matching CAE role names joined by commas, in the fixed order CUSTOM, SECAUD, SECADM,
     * INSTALLER, ENGINEER, OPERATOR, VIEWER. Null input gives null, while a mask matching no role
     * gives an empty string, so the two outcomes differ.
     */
    public static String getCaeRolesFromForumValue(Object forumValue) {
        if (forumValue == null) {
            return null;
        }
        try {
            List<String> rolesList = new ArrayList<>();
            // Integer.parseInt accepts only a plain decimal integer with an optional sign; text
            // such as "12.0", " 12" or a value above Integer.MAX_VALUE throws
            // NumberFormatException and ends up as null below.
            Integer forumRoles = Integer.parseInt(forumValue.toString());
            // CUSTOM is decided by magnitude, not by a bit: any mask numerically greater than
            // RequestReference.SECURITY_AUDITOR_ROLES gets it, whatever bits it holds, and this
            // check runs before the bit tests so CUSTOM always leads the list.
            if (forumRoles > RequestReference.SECURITY_AUDITOR_ROLES) {
                rolesList.add("CUSTOM");
            }
            // Each following test asks hasExpectedRole whether every bit of a role's value is set
            // in the mask, so one mask can yield several roles, and a role value with more than
            // one bit needs all of them.
            if (hasExpectedRole(forumRoles, RequestReference.SECURITY_AUDITOR_ROLES)) {
                rolesList.add("SECAUD");
            }
            if (hasExpectedRole(forumRoles, RequestReference.SECURITY_ADMINISTRATOR_ROLES)) {
                rolesList.add("SECADM");
            }
            if (hasExpectedRole(forumRoles, RequestReference.INSTALLER_ROLES)) {
                rolesList.add("INSTALLER");
            }
            if (hasExpectedRole(forumRoles, RequestReference.ENGINEER_ROLES)) {
                rolesList.add("ENGINEER");
            }
            if (hasExpectedRole(forumRoles, RequestReference.OPERATOR_ROLES)) {
                rolesList.add("OPERATOR");
            }
            if (hasExpectedRole(forumRoles, RequestReference.VIEWER_ROLES)) {
                rolesList.add("VIEWER");
            }
            // String.join over an empty list gives an empty string, and over one element gives
            // that element with no comma, for example "VIEWER".
            return String.join(",", rolesList);
        } catch (NumberFormatException e) {
            // A non-numeric value is reported as null, the same as a null argument, with nothing
            // logged.
            return null;
        }

    }

    /**
     * EDM slot signs map to Forum current flow: "+" to "Direct" and "-" to "Reverse". The neutral
     * marker "N", every other value and null all give null.
     */
    public static String getForumCurrentFlowValueFromEdmSlotSignValue(String edmSlotValueSign) {
        if (edmSlotValueSign == null) return null;

        return switch (edmSlotValueSign) {
            case EdmToForumHelper.EDM_DATAPOINT_ELECTRICAL_SLOT_SIGN_POSITIVE -> "Direct";
            case EdmToForumHelper.EDM_DATAPOINT_ELECTRICAL_SLOT_SIGN_NEGATIVE -> "Reverse";
            default -> null;
        };
    }

    /**
     * Bands a Forum signal level with strict greater-than tests against the WIFI_SIGNAL_*
     * thresholds, checked from the highest down so the first true test wins: 81 gives EXCELLENT,
     * 80 gives GOOD, 67 gives FAIR and 37 gives WEAK. The boxed argument is unboxed for the first
     * comparison, so a null level throws NullPointerException.
     */
    public static String getEdmSignalQualityFromForumSignalLevel(Integer forumSignalLevel) {
        String signalLevel;
        if (forumSignalLevel > EdmToForumHelper.WIFI_SIGNAL_EXCELLENT_VALUE)
            signalLevel = EdmToForumHelper.WIFI_SIGNAL_EXCELLENT;
        else if (forumSignalLevel > EdmToForumHelper.WIFI_SIGNAL_GOOD_VALUE)
            signalLevel = EdmToForumHelper.WIFI_SIGNAL_GOOD;
        else if (forumSignalLevel > EdmToForumHelper.WIFI_SIGNAL_FAIR_VALUE)
            signalLevel = EdmToForumHelper.WIFI_SIGNAL_FAIR;
        else signalLevel = EdmToForumHelper.WIFI_SIGNAL_WEAK;

        return signalLevel;
    }

    /**
     * Scans a command parameter array in order and returns the value of the first object whose
     * "name" equals paramName, converted with toString, so a number 5 comes back as "5". An empty
     * array or no match gives null. Each element must be a JsonObject, or the cast throws
     * ClassCastException, and paramName must not be null because equals is called on it.
     */
    public static String getCommandParameterValueInParameterList(String paramName, JsonArray parameterList) {
        for (Object parameter : parameterList) {

            if (paramName.equals(((JsonObject) parameter).getString("name"))) {
                // The matched entry must carry a non-null "value": JsonObject.getValue returns
                // null for a missing key, and toString on that throws NullPointerException rather
                // than yielding null.
                return ((JsonObject) parameter).getValue("value").toString();
            }
        }
        return null;
    }

    /**
     * True only for the exact Forum status "InProgress"; calling equals on the literal lets null
     * and any other spelling, such as "inProgress", return false without throwing.
     */
    public static boolean convertEdmFirmwareIsRunningWithForumInstallationStatus(String forumInstallationStatus) {
        return "InProgress".equals(forumInstallationStatus);
    }

    /**
     * Only "Failure" maps to "NOK"; any other status, null included, maps to "OK", so an unknown
     * status reads as success.
     */
    public static String convertEdmFirmwareErrorWithForumInstallationStatus(String forumInstallationStatus) {
        return "Failure".equals(forumInstallationStatus) ? "NOK" : "OK";
    }

    /**
     * Handler form of the Forum error path: it always completes edmResultHandler with a failed
     * Future, even when the AsyncResult succeeded, because a successful result here carries a
     * Forum status that is turned into an HTTP code. Call it only once a Forum call is known to
     * have failed or returned an error status.
     */
    public static <T extends  Response> void handleForumError(AsyncResult<T> response, Handler edmResultHandler) {
        // An EdmException from upstream is passed on as it is so its code survives; any other
        // failure cause is replaced by a generic 500 EdmException, and the original cause is not
        // attached.
        if (response.failed() && response.cause() instanceof EdmException) {
            edmResultHandler.handle(Future.failedFuture(response.cause()));
        } else if (response.failed()) {
            edmResultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.INTERNAL_SERVER_ERROR.code())));
        } else {
            // Success branch: the response's status name goes through
            // convertForumErrorStatusToHttpCode, so an unknown status also becomes 500.
            // response.result() is dereferenced, so a succeeded result holding null throws
            // NullPointerException here.
            int httpCode = EdmToForumHelper.convertForumErrorStatusToHttpCode(response.result().getStatus());
            edmResultHandler.handle(Future.failedFuture(new EdmException(httpCode)));
        }
    }
    /**
     * Promise form of handleForumError with the same three outcomes: the failed case is handed to
     * handleError, and the succeeded case maps the Forum status to an EdmException. Either way
     * edmPromise is failed, so it must not be completed beforehand, or Promise.fail throws
     * IllegalStateException.
     */
    public static <T extends  Response> void handleForumError(AsyncResult<T> response, Promise edmPromise) {
        if (response.failed()) {
            // Shares the EdmException pass-through and the 500 fallback with direct callers of
            // handleError.
            handleError(response, edmPromise);
        } else {
            int httpCode = EdmToForumHelper.convertForumErrorStatusToHttpCode(response.result().getStatus());
            edmPromise.fail(new EdmException(httpCode));
        }
    }

    /**
     * Fails edmPromise only when the response failed: an EdmException cause is kept, and any other
     * cause becomes a 500 EdmException. A succeeded response leaves the promise untouched, so in
     * that case the caller still has to complete it.
     */
    public static  <T> void handleError(AsyncResult<T> response, Promise edmPromise){
        if(response.failed()){
            if(response.cause() instanceof EdmException){
                edmPromise.fail(response.cause());
            }else{
                edmPromise.fail(new EdmException(HttpResponseStatus.INTERNAL_SERVER_ERROR.code()));
            }
        }
    }

    /**
     * Bitmask containment test: true when every bit set in expected is also set in actual. For
     * example actual 6 (binary 110) with expected 4 gives 6 & 4 = 4, a match, while expected 5
     * gives 6 & 5 = 4, not 5, so no match. An expected of 0 matches any actual, and a null on
     * either side answers false instead of failing on unboxing.
     */
    private static boolean hasExpectedRole(Integer actual, Integer expected) {
        if (actual == null || expected == null) {
            return false;
        }
        // The & unboxes both operands to int and boxes the result, and Integer.equals then
        // compares values, so object identity plays no part even outside the small-integer cache.
        return expected.equals(actual & expected);
    }

    /**
     * Exact, case-sensitive lookup from a full ElectricalMeasurement.* name to a short PDM name;
     * the prefix must be present, so "RmsCurrentPhsA" alone gives null while
     * "ElectricalMeasurement.RmsCurrentPhsA" gives "IA". Null and every unlisted name give null.
     * Each case is a plain string constant, so a new name needs a new case line, and a repeated
     * label would not compile.
     */
    public static String electricalMeasurementNameToPdmName(String name) {
        if(name == null){
            return null;
        }
        return switch (name) {
            // Average* names map to short names built around Avg, for example AverageRmsCurrent to
            // "IAvg" and AverageRmsMaxCurrent to "MaxIAvg".
            case "ElectricalMeasurement.AverageDemandCurrent" -> "IDAvg";
            case "ElectricalMeasurement.AverageFundThdCurrent" -> "THDI";
            case "ElectricalMeasurement.AverageFundThdVoltagePhsToNeut" -> "THDVLN";
            case "ElectricalMeasurement.AverageFundThdVoltagePhsToPhs" -> "THDVLL";
            case "ElectricalMeasurement.AverageRmsCurrent" -> "IAvg";
            case "ElectricalMeasurement.AverageRmsMaxCurrent" -> "MaxIAvg";
            case "ElectricalMeasurement.AverageRmsMaxVoltagePhsToNeut" -> "MaxVLNAvg";
            case "ElectricalMeasurement.AverageRmsMaxVoltagePhsToPhs" -> "MaxVLLAvg";
            case "ElectricalMeasurement.AverageRmsMinCurrent" -> "MinIAvg";
            case "ElectricalMeasurement.AverageRmsMinVoltagePhsToNeut" -> "MinVLNAvg";
            case "ElectricalMeasurement.AverageRmsMinVoltagePhsToPhs" -> "MinVLLAvg";
            case "ElectricalMeasurement.AverageRmsThdCurrent" -> "thd_I";
            case "ElectricalMeasurement.AverageRmsThdVoltagePhsToNeut" -> "thd_VLN";
            case "ElectricalMeasurement.AverageRmsThdVoltagePhsToPhs" -> "thd_VLL";
            case "ElectricalMeasurement.AverageRmsVoltagePhsToNeut" -> "VLNAvg";
            case "ElectricalMeasurement.AverageRmsVoltagePhsToPhs" -> "VLLAvg";
            // In the energy names Delivered+Received becomes Del+Rec, Delivered-Received becomes
            // Del-Rec, and a NonResettable suffix becomes _NonReset; the + and - are literal
            // characters, so the input must carry them exactly.
            case "ElectricalMeasurement.Delivered+ReceivedActiveEnergyPhsA" -> "WHrADel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedActiveEnergyPhsANonResettable" -> "WHrADel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedActiveEnergyPhsB" -> "WHrBDel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedActiveEnergyPhsBNonResettable" -> "WHrBDel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedActiveEnergyPhsC" -> "WHrCDel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedActiveEnergyPhsCNonResettable" -> "WHrCDel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedApparentEnergyPhsA" -> "VAHrADel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedApparentEnergyPhsANonResettable" -> "VAHrADel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedApparentEnergyPhsB" -> "VAHrBDel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedApparentEnergyPhsBNonResettable" -> "VAHrBDel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedApparentEnergyPhsC" -> "VAHrCDel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedApparentEnergyPhsCNonResettable" -> "VAHrCDel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedReactiveEnergyPhsA" -> "VARHrADel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedReactiveEnergyPhsANonResettable" -> "VARHrADel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedReactiveEnergyPhsB" -> "VARHrBDel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedReactiveEnergyPhsBNonResettable" -> "VARHrBDel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered+ReceivedReactiveEnergyPhsC" -> "VARHrCDel+Rec";
            case "ElectricalMeasurement.Delivered+ReceivedReactiveEnergyPhsCNonResettable" -> "VARHrCDel+Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedActiveEnergyPhsA" -> "WHrADel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedActiveEnergyPhsANonResettable" -> "WHrADel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedActiveEnergyPhsB" -> "WHrBDel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedActiveEnergyPhsBNonResettable" -> "WHrBDel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedActiveEnergyPhsC" -> "WHrCDel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedActiveEnergyPhsCNonResettable" -> "WHrCDel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedApparentEnergyPhsA" -> "VAHrADel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedApparentEnergyPhsANonResettable" -> "VAHrADel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedApparentEnergyPhsB" -> "VAHrBDel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedApparentEnergyPhsBNonResettable" -> "VAHrBDel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedApparentEnergyPhsC" -> "VAHrCDel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedApparentEnergyPhsCNonResettable" -> "VAHrCDel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedReactiveEnergyPhsA" -> "VARHrADel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedReactiveEnergyPhsANonResettable" -> "VARHrADel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedReactiveEnergyPhsB" -> "VARHrBDel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedReactiveEnergyPhsBNonResettable" -> "VARHrBDel-Rec_NonReset";
            case "ElectricalMeasurement.Delivered-ReceivedReactiveEnergyPhsC" -> "VARHrCDel-Rec";
            case "ElectricalMeasurement.Delivered-ReceivedReactiveEnergyPhsCNonResettable" -> "VARHrCDel-Rec_NonReset";
            // Plain delivered and received energies differ by quantity: active and reactive use In
            // and Out, as in "WHrAIn" and "WHrAOut", while apparent uses Del and Rec, as in
            // "VAHrADel" and "VAHrARec".
            case "ElectricalMeasurement.DeliveredActiveEnergyPhsA" -> "WHrAIn";
            case "ElectricalMeasurement.DeliveredActiveEnergyPhsANonResettable" -> "WHrAIn_NonReset";
            case "ElectricalMeasurement.DeliveredActiveEnergyPhsB" -> "WHrBIn";
            case "ElectricalMeasurement.DeliveredActiveEnergyPhsBNonResettable" -> "WHrBIn_NonReset";
            case "ElectricalMeasurement.DeliveredActiveEnergyPhsC" -> "WHrCIn";
            case "ElectricalMeasurement.DeliveredActiveEnergyPhsCNonResettable" -> "WHrCIn_NonReset";
            case "ElectricalMeasurement.DeliveredApparentEnergyPhsA" -> "VAHrADel";
            case "ElectricalMeasurement.DeliveredApparentEnergyPhsANonResettable" -> "VAHrADel_NonReset";
            case "ElectricalMeasurement.DeliveredApparentEnergyPhsB" -> "VAHrBDel";
            case "ElectricalMeasurement.DeliveredApparentEnergyPhsBNonResettable" -> "VAHrBDel_NonReset";
            case "ElectricalMeasurement.DeliveredApparentEnergyPhsC" -> "VAHrCDel";
            case "ElectricalMeasurement.DeliveredApparentEnergyPhsCNonResettable" -> "VAHrCDel_NonReset";
            case "ElectricalMeasurement.DeliveredReactiveEnergyPhsA" -> "VARHrAIn";
            case "ElectricalMeasurement.DeliveredReactiveEnergyPhsANonResettable" -> "VARHrAIn_NonReset";
            case "ElectricalMeasurement.DeliveredReactiveEnergyPhsB" -> "VARHrBIn";
            case "ElectricalMeasurement.DeliveredReactiveEnergyPhsBNonResettable" -> "VARHrBIn_NonReset";
            case "ElectricalMeasurement.DeliveredReactiveEnergyPhsC" -> "VARHrCIn";
            case "ElectricalMeasurement.DeliveredReactiveEnergyPhsCNonResettable" -> "VARHrCIn_NonReset";
            // Demand values add a D after the quantity and phase, as "WAD" for phase A active
            // power, and the DemandMax ones prefix Pk, as "PkWAD".
            case "ElectricalMeasurement.DemandActivePowerPhsA" -> "WAD";
            case "ElectricalMeasurement.DemandActivePowerPhsB" -> "WBD";
            case "ElectricalMeasurement.DemandActivePowerPhsC" -> "WCD";
            case "ElectricalMeasurement.DemandApparentPowerPhsA" -> "VA_AD";
            case "ElectricalMeasurement.DemandApparentPowerPhsB" -> "VA_BD";
            case "ElectricalMeasurement.DemandApparentPowerPhsC" -> "VA_CD";
            case "ElectricalMeasurement.DemandCurrentNeut" -> "IND";
            case "ElectricalMeasurement.DemandCurrentPhsA" -> "IAD";
            case "ElectricalMeasurement.DemandCurrentPhsB" -> "IBD";
            case "ElectricalMeasurement.DemandCurrentPhsC" -> "ICD";
            case "ElectricalMeasurement.DemandMaxActivePowerPhsA" -> "PkWAD";
            case "ElectricalMeasurement.DemandMaxActivePowerPhsB" -> "PkWBD";
            case "ElectricalMeasurement.DemandMaxActivePowerPhsC" -> "PkWCD";
            case "ElectricalMeasurement.DemandMaxApparentPowerPhsA" -> "PkVA_AD";
            case "ElectricalMeasurement.DemandMaxApparentPowerPhsB" -> "PkVA_BD";
            case "ElectricalMeasurement.DemandMaxApparentPowerPhsC" -> "PkVA_CD";
            case "ElectricalMeasurement.DemandMaxCurrentNeut" -> "PkIND";
            case "ElectricalMeasurement.DemandMaxCurrentPhsA" -> "PkIAD";
            case "ElectricalMeasurement.DemandMaxCurrentPhsB" -> "PkIBD";
            case "ElectricalMeasurement.DemandMaxCurrentPhsC" -> "PkICD";
            case "ElectricalMeasurement.DemandMaxReactivePowerPhsA" -> "PkVARAD";
            case "ElectricalMeasurement.DemandMaxReactivePowerPhsB" -> "PkVARBD";
            case "ElectricalMeasurement.DemandMaxReactivePowerPhsC" -> "PkVARCD";
            case "ElectricalMeasurement.DemandReactivePowerPhsA" -> "VARAD";
            case "ElectricalMeasurement.DemandReactivePowerPhsB" -> "VARBD";
            case "ElectricalMeasurement.DemandReactivePowerPhsC" -> "VARCD";
            // THD names keep the Fund and Rms families apart: FundThd* gives upper-case THD names
            // such as "THDIA", while RmsThd* further down gives lower-case thd_ names such as
            // "thd_IA".
            case "ElectricalMeasurement.FundThdCurrentNeut" -> "THDIN";
            case "ElectricalMeasurement.FundThdCurrentPhsA" -> "THDIA";
            case "ElectricalMeasurement.FundThdCurrentPhsB" -> "THDIB";
            case "ElectricalMeasurement.FundThdCurrentPhsC" -> "THDIC";
            case "ElectricalMeasurement.FundThdMaxCurrentNeut" -> "MaxTHDIN";
            case "ElectricalMeasurement.FundThdMaxCurrentPhsA" -> "MaxTHDIA";
            case "ElectricalMeasurement.FundThdMaxCurrentPhsB" -> "MaxTHDIB";
            case "ElectricalMeasurement.FundThdMaxCurrentPhsC" -> "MaxTHDIC";
            case "ElectricalMeasurement.FundThdMaxVoltagePhsAB" -> "MaxTHDVAB";
            case "ElectricalMeasurement.FundThdMaxVoltagePhsAN" -> "MaxTHDVAN";
            case "ElectricalMeasurement.FundThdMaxVoltagePhsBC" -> "MaxTHDVBC";
            case "ElectricalMeasurement.FundThdMaxVoltagePhsBN" -> "MaxTHDVBN";
            case "ElectricalMeasurement.FundThdMaxVoltagePhsCA" -> "MaxTHDVCA";
            case "ElectricalMeasurement.FundThdMaxVoltagePhsCN" -> "MaxTHDVCN";
            case "ElectricalMeasurement.FundThdMinCurrentNeut" -> "MinTHDIN";
            case "ElectricalMeasurement.FundThdMinCurrentPhsA" -> "MinTHDIA";
            case "ElectricalMeasurement.FundThdMinCurrentPhsB" -> "MinTHDIB";
            case "ElectricalMeasurement.FundThdMinCurrentPhsC" -> "MinTHDIC";
            case "ElectricalMeasurement.FundThdMinVoltagePhsAB" -> "MinTHDVAB";
            case "ElectricalMeasurement.FundThdMinVoltagePhsAN" -> "MinTHDVAN";
            case "ElectricalMeasurement.FundThdMinVoltagePhsBC" -> "MinTHDVBC";
            case "ElectricalMeasurement.FundThdMinVoltagePhsBN" -> "MinTHDVBN";
            case "ElectricalMeasurement.FundThdMinVoltagePhsCA" -> "MinTHDVCA";
            case "ElectricalMeasurement.FundThdMinVoltagePhsCN" -> "MinTHDVCN";
            case "ElectricalMeasurement.FundThdVoltagePhsAB" -> "THDVAB";
            case "ElectricalMeasurement.FundThdVoltagePhsAN" -> "THDVAN";
            case "ElectricalMeasurement.FundThdVoltagePhsBC" -> "THDVBC";
            case "ElectricalMeasurement.FundThdVoltagePhsBN" -> "THDVBN";
            case "ElectricalMeasurement.FundThdVoltagePhsCA" -> "THDVCA";
            case "ElectricalMeasurement.FundThdVoltagePhsCN" -> "THDVCN";
            // The Maximum*, Minimum* and PhaseName* entries do not follow the plain Max/Min prefix
            // form, for example MinimumRmsMinCurrent gives "MinIMin" and PhaseNameRmsMaxCurrent
            // gives "MaxI_PH".
            case "ElectricalMeasurement.MaximumRmsCurrent" -> "IMax";
            case "ElectricalMeasurement.MaximumRmsMaxCurrent" -> "MaxMaxI";
            case "ElectricalMeasurement.MinimumRmsCurrent" -> "IMin";
            case "ElectricalMeasurement.MinimumRmsMaxCurrent" -> "MinMaxI";
            case "ElectricalMeasurement.MinimumRmsMinCurrent" -> "MinIMin";
            case "ElectricalMeasurement.PhaseNameRmsMaxCurrent" -> "MaxI_PH";
            case "ElectricalMeasurement.PhaseNameRmsMaxVoltagePhsToNeut" -> "MaxVLN_PH";
            case "ElectricalMeasurement.PhaseNameRmsMaxVoltagePhsToPhs" -> "MaxVLL_PH";
            case "ElectricalMeasurement.PhaseNameRmsMinCurrent" -> "MinI_PH";
            case "ElectricalMeasurement.PhaseNameRmsMinVoltagePhsToNeut" -> "MinVLN_PH";
            case "ElectricalMeasurement.PhaseNameRmsMinVoltagePhsToPhs" -> "MinVLL_PH";
            case "ElectricalMeasurement.RatioRmsCurrentGround" -> "IGCoef";
            case "ElectricalMeasurement.RatioRmsMaxCurrentGround" -> "MaxIGCoef";
            case "ElectricalMeasurement.RatioRmsMinCurrentGround" -> "MinIGCoef";
            case "ElectricalMeasurement.ReceivedActiveEnergyPhsA" -> "WHrAOut";
            case "ElectricalMeasurement.ReceivedActiveEnergyPhsANonResettable" -> "WHrAOut_NonReset";
            case "ElectricalMeasurement.ReceivedActiveEnergyPhsB" -> "WHrBOut";
            case "ElectricalMeasurement.ReceivedActiveEnergyPhsBNonResettable" -> "WHrBOut_NonReset";
            case "ElectricalMeasurement.ReceivedActiveEnergyPhsC" -> "WHrCOut";
            case "ElectricalMeasurement.ReceivedActiveEnergyPhsCNonResettable" -> "WHrCOut_NonReset";
            case "ElectricalMeasurement.ReceivedApparentEnergyPhsA" -> "VAHrARec";
            case "ElectricalMeasurement.ReceivedApparentEnergyPhsANonResettable" -> "VAHrARec_NonReset";
            case "ElectricalMeasurement.ReceivedApparentEnergyPhsB" -> "VAHrBRec";
            case "ElectricalMeasurement.ReceivedApparentEnergyPhsBNonResettable" -> "VAHrBRec_NonReset";
            case "ElectricalMeasurement.ReceivedApparentEnergyPhsC" -> "VAHrCRec";
            case "ElectricalMeasurement.ReceivedApparentEnergyPhsCNonResettable" -> "VAHrCRec_Nonreset";
            case "ElectricalMeasurement.ReceivedReactiveEnergyPhsA" -> "VARHrAOut";
            case "ElectricalMeasurement.ReceivedReactiveEnergyPhsANonResettable" -> "VARHrAOut_NonReset";
            case "ElectricalMeasurement.ReceivedReactiveEnergyPhsB" -> "VARHrBOut";
            case "ElectricalMeasurement.ReceivedReactiveEnergyPhsBNonResettable" -> "VARHrBOut_NonReset";
            case "ElectricalMeasurement.ReceivedReactiveEnergyPhsC" -> "VARHrCOut";
            case "ElectricalMeasurement.ReceivedReactiveEnergyPhsCNonResettable" -> "VARHrCOut_NonReset";
            case "ElectricalMeasurement.RmsActivePowerPhsA" -> "WA";
            case "ElectricalMeasurement.RmsActivePowerPhsB" -> "WB";
            case "ElectricalMeasurement.RmsActivePowerPhsC" -> "WC";
            case "ElectricalMeasurement.RmsApparentPowerPhsA" -> "VA_A";
            case "ElectricalMeasurement.RmsApparentPowerPhsB" -> "VA_B";
            case "ElectricalMeasurement.RmsApparentPowerPhsC" -> "VA_C";
            // Earth leakage and ground currents are separate names: RmsCurrentEarthLeakage gives
            // "IG_VIGI" and RmsCurrentGround gives "IG".
            case "ElectricalMeasurement.RmsCurrentEarthLeakage" -> "IG_VIGI";
            case "ElectricalMeasurement.RmsCurrentGround" -> "IG";
            case "ElectricalMeasurement.RmsCurrentNeut" -> "IN";
            case "ElectricalMeasurement.RmsCurrentPhsA" -> "IA";
            case "ElectricalMeasurement.RmsCurrentPhsB" -> "IB";
            case "ElectricalMeasurement.RmsCurrentPhsC" -> "IC";
            // RmsFrequency maps to "Hz", and its max and min variants further down to "MaxHz" and
            // "MinHz".
            case "ElectricalMeasurement.RmsFrequency" -> "Hz";
            case "ElectricalMeasurement.RmsMaxActivePowerPhsA" -> "MaxWA";
            case "ElectricalMeasurement.RmsMaxActivePowerPhsB" -> "MaxWB";
            case "ElectricalMeasurement.RmsMaxActivePowerPhsC" -> "MaxWC";
            case "ElectricalMeasurement.RmsMaxApparentPowerPhsA" -> "MaxVA_A";
            case "ElectricalMeasurement.RmsMaxApparentPowerPhsB" -> "MaxVA_B";
            case "ElectricalMeasurement.RmsMaxApparentPowerPhsC" -> "MaxVA_C";
            case "ElectricalMeasurement.RmsMaxCurrent" -> "MaxI";
            case "ElectricalMeasurement.RmsMaxCurrentEarthLeakage" -> "MaxIG_VIGI";
            case "ElectricalMeasurement.RmsMaxCurrentGround" -> "MaxIG";
            case "ElectricalMeasurement.RmsMaxCurrentNeut" -> "MaxIN";
            case "ElectricalMeasurement.RmsMaxCurrentPhsA" -> "MaxIA";
            case "ElectricalMeasurement.RmsMaxCurrentPhsB" -> "MaxIB";
            case "ElectricalMeasurement.RmsMaxCurrentPhsC" -> "MaxIC";
            case "ElectricalMeasurement.RmsMaxFrequency" -> "MaxHz";
            case "ElectricalMeasurement.RmsMaxPowerFactorPhsA" -> "MaxPFA";
            case "ElectricalMeasurement.RmsMaxPowerFactorPhsB" -> "MaxPFB";
            case "ElectricalMeasurement.RmsMaxPowerFactorPhsC" -> "MaxPFC";
            case "ElectricalMeasurement.RmsMaxPowerFactorQuadrantPhsA" -> "MaxPFAQuadrant";
            case "ElectricalMeasurement.RmsMaxPowerFactorQuadrantPhsB" -> "MaxPFBQuadrant";
            case "ElectricalMeasurement.RmsMaxPowerFactorQuadrantPhsC" -> "MaxPFCQuadrant";
            case "ElectricalMeasurement.RmsMaxReactivePowerPhsA" -> "MaxVARA";
            case "ElectricalMeasurement.RmsMaxReactivePowerPhsB" -> "MaxVARB";
            case "ElectricalMeasurement.RmsMaxReactivePowerPhsC" -> "MaxVARC";
            case "ElectricalMeasurement.RmsMaxVoltagePhsAB" -> "MaxVAB";
            case "ElectricalMeasurement.RmsMaxVoltagePhsAN" -> "MaxVAN";
            case "ElectricalMeasurement.RmsMaxVoltagePhsBC" -> "MaxVBC";
            case "ElectricalMeasurement.RmsMaxVoltagePhsBN" -> "MaxVBN";
            case "ElectricalMeasurement.RmsMaxVoltagePhsCA" -> "MaxVCA";
            case "ElectricalMeasurement.RmsMaxVoltagePhsCN" -> "MaxVCN";
            case "ElectricalMeasurement.RmsMaxVoltagePhsToNeut" -> "MaxVLN";
            case "ElectricalMeasurement.RmsMaxVoltagePhsToPhs" -> "MaxVLL";
            case "ElectricalMeasurement.RmsMinActivePowerPhsA" -> "MinWA";
            case "ElectricalMeasurement.RmsMinActivePowerPhsB" -> "MinWB";
            case "ElectricalMeasurement.RmsMinActivePowerPhsC" -> "MinWC";
            case "ElectricalMeasurement.RmsMinApparentPowerPhsA" -> "MinVA_A";
            case "ElectricalMeasurement.RmsMinApparentPowerPhsB" -> "MinVA_B";
            case "ElectricalMeasurement.RmsMinApparentPowerPhsC" -> "MinVA_C";
            case "ElectricalMeasurement.RmsMinCurrent" -> "MinI";
            case "ElectricalMeasurement.RmsMinCurrentEarthLeakage" -> "MinIG_VIGI";
            case "ElectricalMeasurement.RmsMinCurrentGround" -> "MinIG";
            case "ElectricalMeasurement.RmsMinCurrentNeut" -> "MinIN";
            case "ElectricalMeasurement.RmsMinCurrentPhsA" -> "MinIA";
            case "ElectricalMeasurement.RmsMinCurrentPhsB" -> "MinIB";
            case "ElectricalMeasurement.RmsMinCurrentPhsC" -> "MinIC";
            case "ElectricalMeasurement.RmsMinFrequency" -> "MinHz";
            case "ElectricalMeasurement.RmsMinPowerFactorPhsA" -> "MinPFA";
            case "ElectricalMeasurement.RmsMinPowerFactorPhsB" -> "MinPFB";
            case "ElectricalMeasurement.RmsMinPowerFactorPhsC" -> "MinPFC";
            case "ElectricalMeasurement.RmsMinPowerFactorQuadrantPhsA" -> "MinPFAQuadrant";
            case "ElectricalMeasurement.RmsMinPowerFactorQuadrantPhsB" -> "MinPFBQuadrant";
            case "ElectricalMeasurement.RmsMinPowerFactorQuadrantPhsC" -> "MinPFCQuadrant";
            case "ElectricalMeasurement.RmsMinReactivePowerPhsA" -> "MinVARA";
            case "ElectricalMeasurement.RmsMinReactivePowerPhsB" -> "MinVARB";
            case "ElectricalMeasurement.RmsMinReactivePowerPhsC" -> "MinVARC";
            case "ElectricalMeasurement.RmsMinVoltagePhsAB" -> "MinVAB";
            case "ElectricalMeasurement.RmsMinVoltagePhsAN" -> "MinVAN";
            case "ElectricalMeasurement.RmsMinVoltagePhsBC" -> "MinVBC";
            case "ElectricalMeasurement.RmsMinVoltagePhsBN" -> "MinVBN";
            case "ElectricalMeasurement.RmsMinVoltagePhsCA" -> "MinVCA";
            case "ElectricalMeasurement.RmsMinVoltagePhsCN" -> "MinVCN";
            case "ElectricalMeasurement.RmsMinVoltagePhsToNeut" -> "MinVLN";
            case "ElectricalMeasurement.RmsMinVoltagePhsToPhs" -> "MinVLL";
            case "ElectricalMeasurement.RmsPowerFactorPhsA" -> "PFA";
            case "ElectricalMeasurement.RmsPowerFactorPhsB" -> "PFB";
            case "ElectricalMeasurement.RmsPowerFactorPhsC" -> "PFC";
            case "ElectricalMeasurement.RmsPowerFactorQuadrantPhsA" -> "PFAQuadrant";
            case "ElectricalMeasurement.RmsPowerFactorQuadrantPhsB" -> "PFBQuadrant";
            case "ElectricalMeasurement.RmsPowerFactorQuadrantPhsC" -> "PFCQuadrant";
            case "ElectricalMeasurement.RmsReactivePowerPhsA" -> "VARA";
            case "ElectricalMeasurement.RmsReactivePowerPhsB" -> "VARB";
            case "ElectricalMeasurement.RmsReactivePowerPhsC" -> "VARC";
            case "ElectricalMeasurement.RmsThdCurrentNeut" -> "thd_IN";
            case "ElectricalMeasurement.RmsThdCurrentPhsA" -> "thd_IA";
            case "ElectricalMeasurement.RmsThdCurrentPhsB" -> "thd_IB";
            case "ElectricalMeasurement.RmsThdCurrentPhsC" -> "thd_IC";
            case "ElectricalMeasurement.RmsThdMaxCurrentNeut" -> "Maxthd_IN";
            case "ElectricalMeasurement.RmsThdMaxCurrentPhsA" -> "Maxthd_IA";
            case "ElectricalMeasurement.RmsThdMaxCurrentPhsB" -> "Maxthd_IB";
            case "ElectricalMeasurement.RmsThdMaxCurrentPhsC" -> "Maxthd_IC";
            case "ElectricalMeasurement.RmsThdMaxVoltagePhsAB" -> "Maxthd_VAB";
            case "ElectricalMeasurement.RmsThdMaxVoltagePhsAN" -> "Maxthd_VAN";
            case "ElectricalMeasurement.RmsThdMaxVoltagePhsBC" -> "Maxthd_VBC";
            case "ElectricalMeasurement.RmsThdMaxVoltagePhsBN" -> "Maxthd_VBN";
            case "ElectricalMeasurement.RmsThdMaxVoltagePhsCA" -> "Maxthd_VCA";
            case "ElectricalMeasurement.RmsThdMaxVoltagePhsCN" -> "Maxthd_VCN";
            case "ElectricalMeasurement.RmsThdMinCurrentNeut" -> "Minthd_IN";
            case "ElectricalMeasurement.RmsThdMinCurrentPhsA" -> "Minthd_IA";
            case "ElectricalMeasurement.RmsThdMinCurrentPhsB" -> "Minthd_IB";
            case "ElectricalMeasurement.RmsThdMinCurrentPhsC" -> "Minthd_IC";
            case "ElectricalMeasurement.RmsThdMinVoltagePhsAB" -> "Minthd_VAB";
            case "ElectricalMeasurement.RmsThdMinVoltagePhsAN" -> "Minthd_VAN";
            case "ElectricalMeasurement.RmsThdMinVoltagePhsBC" -> "Minthd_VBC";
            case "ElectricalMeasurement.RmsThdMinVoltagePhsBN" -> "Minthd_VBN";
            case "ElectricalMeasurement.RmsThdMinVoltagePhsCA" -> "Minthd_VCA";
            case "ElectricalMeasurement.RmsThdMinVoltagePhsCN" -> "Minthd_VCN";
            case "ElectricalMeasurement.RmsThdVoltagePhsAB" -> "thd_VAB";
            case "ElectricalMeasurement.RmsThdVoltagePhsAN" -> "thd_VAN";
            case "ElectricalMeasurement.RmsThdVoltagePhsBC" -> "thd_VBC";
            case "ElectricalMeasurement.RmsThdVoltagePhsBN" -> "thd_VBN";
            case "ElectricalMeasurement.RmsThdVoltagePhsCA" -> "thd_VCA";
            case "ElectricalMeasurement.RmsThdVoltagePhsCN" -> "thd_VCN";
            case "ElectricalMeasurement.RmsVoltagePhsAB" -> "VAB";
            case "ElectricalMeasurement.RmsVoltagePhsAN" -> "VAN";
            case "ElectricalMeasurement.RmsVoltagePhsBC" -> "VBC";
            case "ElectricalMeasurement.RmsVoltagePhsBN" -> "VBN";
            case "ElectricalMeasurement.RmsVoltagePhsCA" -> "VCA";
            case "ElectricalMeasurement.RmsVoltagePhsCN" -> "VCN";
            // Total* names drop the phase letter, so TotalDelivered+ReceivedActiveEnergy gives
            // "WHrDel+Rec" against "WHrADel+Rec" for phase A.
            case "ElectricalMeasurement.TotalDelivered+ReceivedActiveEnergy" -> "WHrDel+Rec";
            case "ElectricalMeasurement.TotalDelivered+ReceivedActiveEnergyNonResettable" -> "WHrDel+Rec_NonReset";
            case "ElectricalMeasurement.TotalDelivered+ReceivedApparentEnergy" -> "VAHrDel+Rec";
            case "ElectricalMeasurement.TotalDelivered+ReceivedApparentEnergyNonResettable" -> "VAHrDel+Rec_NonReset";
            case "ElectricalMeasurement.TotalDelivered+ReceivedReactiveEnergy" -> "VARHrDel+Rec";
            case "ElectricalMeasurement.TotalDelivered+ReceivedReactiveEnergyNonResettable" -> "VARHrDel+Rec_NonReset";
            case "ElectricalMeasurement.TotalDelivered-ReceivedActiveEnergy" -> "WHrDel-Rec";
            case "ElectricalMeasurement.TotalDelivered-ReceivedActiveEnergyNonResettable" -> "WHrDel-Rec_NonReset";
            case "ElectricalMeasurement.TotalDelivered-ReceivedApparentEnergy" -> "VAHrDel-Rec";
            case "ElectricalMeasurement.TotalDelivered-ReceivedApparentEnergyNonResettable" -> "VAHrDel-Rec_NonReset";
            case "ElectricalMeasurement.TotalDelivered-ReceivedReactiveEnergy" -> "VARHrDel-Rec";
            case "ElectricalMeasurement.TotalDelivered-ReceivedReactiveEnergyNonResettable" -> "VARHrDel-Rec_NonReset";
            case "ElectricalMeasurement.TotalDeliveredActiveEnergy" -> "WHr_I";
            // Total delivered and received NonResettable names add _Pos before _NonReset, as
            // "WHr_I_Pos_NonReset", unlike the per-phase ones such as "WHrAIn_NonReset".
            case "ElectricalMeasurement.TotalDeliveredActiveEnergyNonResettable" -> "WHr_I_Pos_NonReset";
            case "ElectricalMeasurement.TotalDeliveredApparentEnergy" -> "VAHrIn";
            case "ElectricalMeasurement.TotalDeliveredApparentEnergyNonResettable" -> "VAHrIn_Pos_NonReset";
            case "ElectricalMeasurement.TotalDeliveredReactiveEnergy" -> "VARHr_I";
            case "ElectricalMeasurement.TotalDeliveredReactiveEnergyNonResettable" -> "VARHr_I_Pos_NonReset";
            case "ElectricalMeasurement.TotalDemandActivePower" -> "WD";
            case "ElectricalMeasurement.TotalDemandApparentPower" -> "VAD";
            case "ElectricalMeasurement.TotalDemandMaxActivePower" -> "PkWD";
            case "ElectricalMeasurement.TotalDemandMaxApparentPower" -> "PkVAD";
            case "ElectricalMeasurement.TotalDemandMaxReactivePower" -> "PkVARD";
            case "ElectricalMeasurement.TotalDemandReactivePower" -> "VARD";
            case "ElectricalMeasurement.TotalReceivedActiveEnergy" -> "WHr_O";
            case "ElectricalMeasurement.TotalReceivedActiveEnergyNonResettable" -> "WHr_O_Pos_NonReset";
            case "ElectricalMeasurement.TotalReceivedApparentEnergy" -> "VAHrOut";
            case "ElectricalMeasurement.TotalReceivedApparentEnergyNonResettable" -> "VAHrOut_Pos_NonReset";
            case "ElectricalMeasurement.TotalReceivedReactiveEnergy" -> "VARHr_O";
            case "ElectricalMeasurement.TotalReceivedReactiveEnergyNonResettable" -> "VARHr_O_Pos_NonReset";
            // Total RMS quantities end in Ttl, as "WTtl" and "VA_Ttl", while the total power
            // factor quadrant names drop it: TotalRmsPowerFactorQuadrant gives "PFQuadrant".
            case "ElectricalMeasurement.TotalRmsActivePower" -> "WTtl";
            case "ElectricalMeasurement.TotalRmsApparentPower" -> "VA_Ttl";
            case "ElectricalMeasurement.TotalRmsMaxActivePower" -> "MaxWTtl";
            case "ElectricalMeasurement.TotalRmsMaxApparentPower" -> "MaxVA_Ttl";
            case "ElectricalMeasurement.TotalRmsMaxPowerFactor" -> "MaxPFTtl";
            case "ElectricalMeasurement.TotalRmsMaxPowerFactorQuadrant" -> "MaxPFQuadrant";
            case "ElectricalMeasurement.TotalRmsMaxReactivePower" -> "MaxVARTtl";
            case "ElectricalMeasurement.TotalRmsMinActivePower" -> "MinWTtl";
            case "ElectricalMeasurement.TotalRmsMinApparentPower" -> "MinVA_Ttl";
            case "ElectricalMeasurement.TotalRmsMinPowerFactor" -> "MinPFTtl";
            case "ElectricalMeasurement.TotalRmsMinPowerFactorQuadrant" -> "MinPFQuadrant";
            case "ElectricalMeasurement.TotalRmsMinReactivePower" -> "MinVARTtl";
            case "ElectricalMeasurement.TotalRmsPowerFactor" -> "PFTtl";
            case "ElectricalMeasurement.TotalRmsPowerFactorQuadrant" -> "PFQuadrant";
            case "ElectricalMeasurement.TotalRmsReactivePower" -> "VARTtl";
            // Unlisted names, including any ElectricalMeasurement.* name with no case above, fall
            // through to null rather than throwing.
            default -> null;
        };
    }

    /**
     * Converts camelCase to upper snake case by inserting an underscore between each lowercase
     * letter and the run of capitals after it, then upper-casing everything. For example
     * "pdmShortNameId" becomes "pdm_Short_Name_Id" and then "PDM_SHORT_NAME_ID". A capital run
     * stays whole, so "networkPANId" gives "NETWORK_PANID", and a digit before a capital adds no
     * underscore, so "slot1Phase" gives "SLOT1PHASE". A null str throws NullPointerException.
     */
    public static String camelToSnake(String str) {

        // Regex to match a lowercase letter followed by uppercase letters
        String regex = "([a-z])([A-Z]+)";

        // replace matched element by group 1 & group 2, adding an "_"
        String replacement = "$1_$2";

        // Replace character by regex
        str = str.replaceAll(regex, replacement).toLowerCase();

        // Finally, convert everything in upper case
        return str.toUpperCase();
    }


}
