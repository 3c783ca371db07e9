/*
 * Defines the fixed catalogue of statuses the Forum Communication API can report, each pairing a
 * slash-separated status name with an HTTP code and a description. When the class loads, the
 * constants are indexed by status name. Callers holding a raw status string can then resolve it:
 * findStatusByName returns the matching constant, and findHttpCodeFromStatus turns the name into
 * an HTTP code, falling back to 400. isErrorCode classifies a string by its "/Err/" segment alone,
 * so it needs no match in the catalogue. The name index is filled once in the static initializer
 * and is only read afterwards.
 */
package com.se.gxl.forum.api.communication.response;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Status list/Error list of the Forum Communication API.
 */
public enum ForumStatusEnum {
    /**
     * Each status name has three slash-separated parts, and the middle one, Err or Inf, is what
     * isErrorCode tests. Across this list every Err constant carries a 4xx or 5xx code and every
     * Inf constant a 2xx code, so for known names the name-based and code-based classifications
     * agree.
     */
    APP_ERR_ACCOUNT_LOCKED("App/Err/AccountLocked", 400, "Account locked"),
    APP_ERR_ACTION_ALREADY_IN_PROGRESS("App/Err/ActionAlreadyInProgress", 400, "Only one 'Apply' action is allowed at the same time"),
    APP_ERR_AUTHENTICATION_HTTPS_FAILED("App/Err/AuthenticationHTTPSFailed", 400, "Cannot connect to HTTPS remote server"),
    APP_ERR_AUTHENTICATION_SFTP_FAILED("App/Err/AuthenticationSFTPFailed", 400, "Cannot connect to SFTP remote server"),
    APP_ERR_BAD_DNS_ASSIGNMENT_MODE("App/Err/BadDNSAssignmentMode", 400, "Bad DNS assignment mode"),
    APP_ERR_BAD_DNS_SETTINGS("App/Err/BadDNSSettings", 400, "Bad DNS settings"),
    APP_ERR_BAD_GATEWAY_ASSIGNMENT_MODE("App/Err/BadGatewayAssignmentMode", 400, "Bad gateway assignment mode"),
    APP_ERR_BAD_GATEWAY_SETTINGS("App/Err/BadGatewaySettings", 400, "Bad gateway settings"),
    APP_ERR_BAD_I_PV4_SETTINGS("App/Err/BadIPv4Settings", 400, "Bad IPV4 settings"),
    APP_ERR_BAD_NTP_ASSIGNMENT_MODE("App/Err/BadNTPAssignmentMode", 400, "Bad NTP assignment mode"),
    APP_ERR_BAD_NTP_SERVER_SETTINGS("App/Err/BadNTPServerSettings", 400, "Bad NTP server settings"),
    APP_ERR_BAD_STATIC_IP_SUBNET_SETTINGS("App/Err/BadStaticIPSubnetSettings", 400, "Bad static IP subnet settings"),
    APP_ERR_BAD_WI_FI_ACTIVATION_MODE("App/Err/BadWiFiActivationMode", 400, "Bad WiFi activation mode"),
    APP_ERR_BAD_WI_FI_INFRASTRUCTURE_SETTINGS("App/Err/BadWiFiInfrastructureSettings", 400, "Bad WiFi infrastructure settings"),
    APP_ERR_BUNDLE_BAD_ANTI_ROLLBACK("App/Err/BundleBadAntiRollback", 400, "Bundle bad anti-rollback"),
    APP_ERR_BUNDLE_BAD_FW_REVISION("App/Err/BundleBadFWRevision", 400, "Bundle bad Firmware revision"),
    APP_ERR_BUNDLE_INVALID_SIGNATURE("App/Err/BundleInvalidSignature", 400, "Bundle invalid signature"),
    APP_ERR_BUNDLE_NOT_COMPATIBLE("App/Err/BundleNotCompatible", 400, "Bundle not compatible"),
    APP_ERR_BUNDLE_NOT_FOUND("App/Err/BundleNotFound", 400, "Bundle not found"),
    APP_ERR_CLOUD_CONNECTION_TIME_SYNCH_MODE_CONFLICT("App/Err/CloudConnectionTimeSynchModeConflict", 400, "Cloud connection and time synchronisation mode are not compatible"),
    APP_ERR_CSV_EXPORT_FAILED("App/Err/CsvExportFailed", 400, "CSV export failed"),
    APP_ERR_CUSTOM_MODELS_MAXIMUM_NUMBER_EXCEEDED("App/Err/CustomModelsMaximumNumberExceeded", 400, "Already 50 custom device models in current version are present in the PaS"),
    APP_ERR_CUSTOM_MODELS_NOT_ENOUGH_SPACE("App/Err/CustomModelsNotEnoughSpace", 400, "Not enough space remaining for Custom device models"),
    APP_ERR_DATA_FLUSH_IN_PROGRESS("App/Err/DataFlushInProgress", 400, "Databases are being flushed. Cannot perform requested action."),
    APP_ERR_DATA_PUBLICATION_IN_PROGRESS("App/Err/DataPublicationInProgress", 400, "Data publication in progress. Cannot perform requested action."),
    APP_ERR_DATABASE_MIGRATION_IN_PROGRESS("App/Err/DatabaseMigrationInProgress", 400, "Migration in progress. Samples databases are not accessible."),
    APP_ERR_DEPRECATED_MODEL_FORMAT("App/Err/DeprecatedModelFormat", 400, "Custom Device Model is based on a deprecated legacy format"),
    APP_ERR_DEVICE_CONFIGURATION_OUT_OF_DATE("App/Err/DeviceConfigurationOutOfDate", 400, "Device configuration out of date"),
    APP_ERR_DEVICE_CONFIGURATION_PARAMETER_CONFLICT("App/Err/DeviceConfigurationParameterConflict", 400, "Device Configuration Parameter Conflict"),
    APP_ERR_DEVICE_NOT_CONNECTED("App/Err/DeviceNotConnected", 400, "Device not connected"),
    APP_ERR_DEVICES_ALREADY_PAIRED("App/Err/DevicesAlreadyPaired", 400, "Devices are already paired"),
    APP_ERR_EXPORT_IN_PROGRESS("App/Err/ExportInProgress", 400, "Data export already in progress"),
    APP_ERR_FORBIDDEN_UPDATE("App/Err/ForbiddenUpdate", 400, "Custom Device Model Apply (Update) is not allowed"),
    APP_ERR_FUTURE_DATE("App/Err/FutureDate", 400, "Selected date is in the future"),
    APP_ERR_FUTURE_DATE_TOO_FAR("App/Err/FutureDateTooFar", 400, "Selected date is too far in the future"),
    APP_ERR_INVALID_MODEL("App/Err/InvalidModel", 400, "Invalid model"),
    APP_ERR_INVALID_UNIT_ID("App/Err/InvalidUnitId", 400, "Invalid unit id"),
    APP_ERR_INVALID_ZIGBEE_ADDRESS("App/Err/InvalidZigbeeAddress", 400, "Invalid ZigBee address"),
    APP_ERR_MODEL_ALREADY_EXISTS("App/Err/ModelAlreadyExists", 400, "Model already exists"),
    APP_ERR_NETWORK_TOPOLOGY_NOT_SUPPORTED("App/Err/NetworkTopologyNotSupported", 400, "Network topology not supported"),
    APP_ERR_NO_DATA("App/Err/NoData", 400, "No data"),
    /**
     * This is the only App/Err entry whose HTTP code is not 400, so
     * findHttpCodeFromStatus("App/Err/NotAllowed") returns 405.
     */
    APP_ERR_NOT_ALLOWED("App/Err/NotAllowed", 405, "Not allowed"),
    APP_ERR_NOT_SUPPORT_DEVICE_MODEL_FORMAT("App/Err/NotSupportDeviceModelFormat", 400, "Custom Device Model is based on a non Supported Device Model Format"),
    APP_ERR_OBJECT_ALREADY_GROUPED("App/Err/ObjectAlreadyGrouped", 400, "Object Already Grouped"),
    APP_ERR_PASSWORD_EMPTY("App/Err/PasswordEmpty", 400, "Password is required when updating SFTP/HTTPS client settings"),
    APP_ERR_PASSWORD_TOO_LONG("App/Err/PasswordTooLong", 400, "Password too long"),
    APP_ERR_PAST_DATE("App/Err/PastDate", 400, "Selected date is in the past"),
    APP_ERR_PUBLISHER_NOT_STARTED("App/Err/PublisherNotStarted", 400, "Publisher not started"),
    APP_ERR_RSTP_ACTIVATED("App/Err/RSTPActivated", 400, "RSTP activated, not possible to change ethernet mode to separated"),
    APP_ERR_RSTP_INVALID_INTEROPERABILITY_VALUE("App/Err/RSTPInvalidInteroperabilityValue", 400, "RSTP invalid interoperability timing value"),
    APP_ERR_RSTP_PORT_PARAMETERS("App/Err/RSTPPortParameters", 400, "RSTP port parameters"),
    APP_ERR_RSTP_TOGGLE_OR_BRIDGE_PARAMETERS("App/Err/RSTPToggleOrBridgeParameters", 400, "RSTP toggle or bridge parameters"),
    APP_ERR_REGISTER_LIMIT_EXCEEDED("App/Err/RegisterLimitExceeded", 400, "Modbus read register limit exceeded."),
    APP_ERR_REMOTE_CONFIGURATION_IN_PROGRESS("App/Err/RemoteConfigurationInProgress", 400, "A remote configuration is being applied. Cannot perform requested action."),
    APP_ERR_RESTORE_REQUIRED("App/Err/RestoreRequired", 400, "Restore action is required"),
    APP_ERR_SAMPLER_ALARM_OVER_CONFIGURATION("App/Err/SamplerAlarmOverConfiguration", 400, "Sampler Alarm Over Configuration"),
    APP_ERR_SAMPLER_CONFIGURATION_IN_PROGRESS("App/Err/SamplerConfigurationInProgress", 400, "Sampler configuration is being applied. Cannot perform requested action."),
    APP_ERR_SAMPLER_DATA_OVER_CONFIGURATION("App/Err/SamplerDataOverConfiguration", 400, "Sampler Data Over Configuration"),
    APP_ERR_SAMPLER_NOT_STARTED("App/Err/SamplerNotStarted", 400, "Sampler not started"),
    APP_ERR_SERIAL_DEVICES_CONNECTED("App/Err/SerialDevicesConnected", 400, "Cannot enable serial server mode, some Serial devices are connected"),
    APP_ERR_SMARTLINK_CONFIGURATION_UP_TO_DATE("App/Err/SmartlinkConfigurationUpToDate", 400, "Smartlink device configuration up to date"),
    APP_ERR_SMARTLINK_REFRESH_IN_PROGRESS("App/Err/SmartlinkRefreshInProgress", 400, "Smartlink device refresh in progress"),
    APP_ERR_SMARTLINK_UNDER_CONFIGURATION("App/Err/SmartlinkUnderConfiguration", 400, "Smartlink device configuration in progress"),
    APP_ERR_TOO_MANY_RECIPIENT("App/Err/TooManyRecipient", 400, "Number of recipient exceeded"),
    APP_ERR_TOO_MANY_ZIGBEE_DEVICES("App/Err/TooManyZigbeeDevices", 400, "Too many zigbee devices paired"),
    APP_ERR_TOO_MUCH_DATA_TO_EXPORT("App/Err/TooMuchDataToExport", 400, "Too much data to export"),
    APP_ERR_TOPOLOGY_IN_PROGRESS("App/Err/TopologyInProgress", 400, "EDM Topology is already under construction"),
    APP_ERR_UNABLE_TO_ADD_MODEL("App/Err/UnableToAddModel", 400, "Unable to add model"),
    APP_ERR_UNAVAILABLE_MODEL("App/Err/UnavailableModel", 400, "Available version of model does not exist"),
    APP_ERR_UNIT_ID_ALREADY_USED("App/Err/UnitIdAlreadyUsed", 400, "Unit id already in use"),
    APP_ERR_UNIT_ID_CONFLICT("App/Err/UnitIdConflict", 400, "Unit id conflict"),
    APP_ERR_UNIT_ID_NOT_UNIQUE("App/Err/UnitIdNotUnique", 400, "Unit id present several times"),
    APP_ERR_UNSUPPORTED_NODE("App/Err/UnsupportedNode", 400, "Unsupported node"),
    APP_ERR_WIFI_ACTIVATED("App/Err/WifiActivated", 400, "Cannot disable wireless state, Wifi is activated"),
    APP_ERR_ZIGBEE_ACTIVATED("App/Err/ZigbeeActivated", 400, "Cannot disable wireless state, Zigbee is activated"),
    APP_ERR_ZIGBEE_DEVICES_PAIRED("App/Err/ZigbeeDevicesPaired", 400, "Cannot disable wireless state, some Zigbee devices are paired"),
    APP_ERR_ZIGBEE_INSTALL_CODE_DISCREPANCY("App/Err/ZigbeeInstallCodeDiscrepancy", 400, "Presence of Install Code when it should not"),
    APP_ERR_ZIGBEE_INVALID_INSTALL_CODE("App/Err/ZigbeeInvalidInstallCode", 400, "Invalid Zigbee install code"),
    APP_ERR_ZIGBEE_MISSING_INSTALL_CODE("App/Err/ZigbeeMissingInstallCode", 400, "Missing Zigbee install code"),
    APP_ERR_ZIGBEE_NETWORK_SATURATED("App/Err/ZigbeeNetworkSaturated", 400, "Action not allowed because network bandwidth occupancy is saturated"),
    APP_ERR_ZONE_ALREADY_BOUND("App/Err/ZoneAlreadyBound", 400, "Zone already bound to a device"),
    APP_ERR_ZONE_ALREADY_EXISTS("App/Err/ZoneAlreadyExists", 400, "Zone already exists"),
    APP_ERR_ZONE_MAXIMUM_NUMBER_EXCEEDED("App/Err/ZoneMaximumNumberExceeded", 400, "Maximum number of zones exceeded"),
    /**
     * App/Inf/ConfigurationNotFullyApplied maps to 207 Multi-Status and the rest of the App/Inf
     * group to 200, so every informational entry carries an HTTP success code.
     */
    APP_INF_CONFIGURATION_NOT_FULLY_APPLIED("App/Inf/ConfigurationNotFullyApplied", 207, "Configuration not fully applied"),
    APP_INF_CURRENT_VERSION_IS_USED("App/Inf/CurrentVersionIsUsed", 200, "Cannot delete current model version"),
    APP_INF_INCOMPATIBLE_SAMPLING_PERIOD("App/Inf/IncompatibleSamplingPeriod", 200, "Sampling period incompatible with local time offset"),
    APP_INF_INVALID_DATA("App/Inf/InvalidData", 200, "Invalid data"),
    APP_INF_INVALID_SNAPSHOT_ARCHIVE("App/Inf/InvalidSnapshotArchive", 200, "Invalid snapshot archive"),
    APP_INF_MORE_AVAILABLE_EVENTS("App/Inf/MoreAvailableEvents", 200, "More Available Events"),
    /**
     * This shares its last part, NoData, with APP_ERR_NO_DATA, but the full names differ, so each
     * has its own map entry. isErrorCode is true only for "App/Err/NoData".
     */
    APP_INF_NO_DATA("App/Inf/NoData", 200, "No data"),
    /**
     * The Std/Err entries use a wider range of HTTP codes than the App ones: besides 400 they
     * include 401, 403, 404, 413, 500, 501 and 504.
     */
    STD_ERR_CONFLICT("Std/Err/Conflict", 400, "Conflict"),
    /**
     * This maps to 400, unlike Std/Err/Timeout, which maps to 504. The two are separate names and
     * lookup never merges them.
     */
    STD_ERR_CONNECTION_TIMED_OUT("Std/Err/ConnectionTimedOut", 400, "TCP Socket Connection failure."),
    STD_ERR_DEVICE_COMMUNICATION_ERROR("Std/Err/DeviceCommunicationError", 400, "The invocation of service request could not be performed due to communication failure."),
    STD_ERR_DISCOVERY_ALREADY_IN_PROGRESS("Std/Err/DiscoveryAlreadyInProgress", 400, "Discovery service is already running"),
    STD_ERR_FORBIDDEN("Std/Err/Forbidden", 403, "The user is not allowed to perform this request."),
    STD_ERR_HOST_KEY_CHANGED("Std/Err/HostKeyChanged", 400, "Host key changed"),
    STD_ERR_INTERNAL_ERROR("Std/Err/InternalError", 500, "An internal error occured on the server."),
    STD_ERR_INVALID_CLASS("Std/Err/InvalidClass", 400, "The class name cannot be found."),
    STD_ERR_INVALID_DIRECTION_PARAM("Std/Err/InvalidDirectionParam", 400, "The direction parameter is invalid."),
    STD_ERR_INVALID_LIMIT_PARAM("Std/Err/InvalidLimitParam", 400, "The requested collection limit is invalid."),
    STD_ERR_INVALID_NAME_PARAM("Std/Err/InvalidNameParam", 400, "The name parameter is invalid."),
    STD_ERR_INVALID_OBJECT_VALUE("Std/Err/InvalidObjectValue", 400, "The object value syntax is invalid because the syntax is incorrect or one or more object attributes have an invalid value."),
    STD_ERR_INVALID_PAGING_STATE("Std/Err/InvalidPagingState", 400, "The request is invalid because the result has changed since the last paging request."),
    STD_ERR_INVALID_REFERENCES_PARAM("Std/Err/InvalidReferencesParam", 400, "The ref parameter is invalid."),
    STD_ERR_INVALID_RELATION_PARAM("Std/Err/InvalidRelationParam", 400, "The rel parameter is invalid."),
    /**
     * findHttpCodeFromStatus uses this constant's code as the fallback for unknown names, so
     * changing its code changes the result for every unrecognised status.
     */
    STD_ERR_INVALID_REQUEST("Std/Err/InvalidRequest", 400, "The request cannot be determined."),
    STD_ERR_INVALID_SELECTOR_PARAM("Std/Err/InvalidSelectorParam", 400, "The requested selector is invalid because the syntax is not correct."),
    STD_ERR_INVALID_SKIP_PARAM("Std/Err/InvalidSkipParam", 400, "The requested skiptoken value is invalid or unknown."),
    STD_ERR_INVALID_STEREOTYPES_PARAM("Std/Err/InvalidStereotypesParam", 400, "The sty parameter is invalid."),
    STD_ERR_KEY_NOT_SUPPORTED("Std/Err/KeyNotSupported", 400, "Authentication key not supported"),
    STD_ERR_NOT_A_SERVICE("Std/Err/NotAService", 400, "The invocation of service request could not be performed on a non service element."),
    STD_ERR_OBJECT_ID_NOT_FOUND("Std/Err/ObjectIdNotFound", 404, "The requested object was not found."),
    STD_ERR_OBJECT_VALUE_TOO_BIG("Std/Err/ObjectValueTooBig", 413, "The size of the object is too big."),
    STD_ERR_OUT_OF_MEMORY("Std/Err/OutOfMemory", 500, "The request could not be executed because the server ran out of memory."),
    STD_ERR_PERSISTENCE_ERROR("Std/Err/PersistenceError", 400, "Cannot write to disk due to IO Exception"),
    STD_ERR_SELECTOR_TOO_BIG("Std/Err/SelectorTooBig", 413, "The requested selector syntax is correct but it has too many operators to be processed by the server."),
    STD_ERR_SERVICE_ARGUMENT_ERROR("Std/Err/ServiceArgumentError", 400, "The argument(s) of the object service invocation is/are invalid. A specific message is also provided to give more details."),
    STD_ERR_SFTP_INVALID_PATH("Std/Err/SftpInvalidPath", 400, "SFTP path is invalid"),
    STD_ERR_TIMEOUT("Std/Err/Timeout", 504, "The requested object cannot be retrieved due to a Panel Server Timeout"),
    STD_ERR_TOO_MANY_PARAMETERS("Std/Err/TooManyParameters", 400, "Too many parameters"),
    STD_ERR_UNAUTHORIZED("Std/Err/Unauthorized", 401, "The user is unauthorized to access to this resource"),
    STD_ERR_UNKNOWN_HOST_KEY("Std/Err/UnknownHostKey", 400, "Unknown host key"),
    STD_ERR_UNSUPPORTED_SELECTOR_PARAM("Std/Err/UnsupportedSelectorParam", 400, "The requested selector is not supported (e.g. contains a selector operator which is not supported)."),
    STD_ERR_UNSUPPORTED_SERVICE("Std/Err/UnsupportedService", 501, "The server does not support this service."),
    /**
     * Std/Inf/Accepted is the only entry with code 202.
     */
    STD_INF_ACCEPTED("Std/Inf/Accepted", 202, "The request was accepted."),
    /**
     * The Std/Inf device entries (busy, internal error, unreachable, illegal access, no route,
     * parity error) all report 200 with Inf names. Neither isErrorCode nor the HTTP code marks
     * them as failures, so a caller must compare the status name itself.
     */
    STD_INF_DEVICE_BUSY("Std/Inf/DeviceBusy", 200, "The requested object cannot be retrieved because the end-device is busy"),
    STD_INF_DEVICE_INTERNAL_ERROR("Std/Inf/DeviceInternalError", 200, "The requested object cannot be retrieved because the end-device returned an internal error."),
    STD_INF_DEVICE_UNREACHABLE("Std/Inf/DeviceUnreachable", 200, "The requested object cannot be retrieved because the device is unreachable."),
    STD_INF_ILLEGAL_ACCESS("Std/Inf/IllegalAccess", 200, "The requested object cannot be retrieved due to illegal device access."),
    STD_INF_NO_ROUTE_TO_DEVICE("Std/Inf/NoRouteToDevice", 200, "The requested object cannot be retrieved because there is no route to the device."),
    STD_INF_OK("Std/Inf/Ok", 200, "The request was successful."),
    STD_INF_PARITY_ERROR("Std/Inf/ParityError", 200, "The requested object cannot be retrieved because the end-device returned a memory parity error"),
    STD_INF_PROCESSING_IN_PROGRESS("Std/Inf/ProcessingInProgress", 200, "The requested object is under processing.");


    /** Lookup of the Forum statuses by their status name. */
    private static final Map<String, ForumStatusEnum> BY_NAME = new HashMap<>();

    /** Marker contained in the name of every error status. */
    public static final String ERROR_REGEX = "/Err/";

    static {
        // The index is filled here, after all constants exist, because Java initialises enum
        // constants before the static fields declared after them. BY_NAME is therefore still null
        // while the constructors run and cannot be filled from there. values() returns the
        // constants in declaration order, so if two ever shared a status name, the later one would
        // replace the earlier one in the map.
        for (ForumStatusEnum forumStatus : values()) {
            BY_NAME.put(forumStatus.statusName, forumStatus);
        }
    }

    /**
     * This is the exact key stored in BY_NAME, so lookups by it are case-sensitive and must match
     * every character.
     */
    private final String statusName;

    /**
     * The HTTP status code reported for this status, for example 404 for Std/Err/ObjectIdNotFound.
     */
    private final int httpCode;

    /**
     * Human-readable text that lookup never uses, so two constants may share it: App/Err/NoData
     * and App/Inf/NoData both read "No data".
     */
    private final String description;

    /**
     * Stores the three values without validation, so the constant list above is the only source of
     * names and codes.
     */
    ForumStatusEnum(String statusName, int httpCode, String description) {
        this.statusName = statusName;
        this.httpCode = httpCode;
        this.description = description;
    }

    /**
     * Returns the full name, such as "Std/Inf/Ok", which is the form findStatusByName accepts.
     */
    public String getStatusName() {
        return statusName;
    }

    /**
     * findHttpCodeFromStatus reads this through a method reference on the looked-up constant.
     */
    public int getHttpCode() {
        return httpCode;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Matches "/Err/" as a plain substring with String.contains, not as a regular expression, so
     * it also works for names outside this enum. "App/Err/NoData" and "Custom/Err/X" give true,
     * while "App/Inf/NoData" and null give false.
     */
    public static boolean isErrorCode(String status) {
        return status != null && status.contains(ERROR_REGEX);
    }

    public static Optional<ForumStatusEnum> findStatusByName(String statusName) {
        // Null, empty and whitespace-only names return empty before the map is touched. Only this
        // check trims: the lookup below uses the name as given, so " Std/Inf/Ok" with a leading
        // space finds nothing.
        if (statusName == null || statusName.trim().isEmpty()) {
            return Optional.empty();
        }

        // HashMap.get returns null for an unknown name, and ofNullable turns that into an empty
        // Optional instead of throwing.
        ForumStatusEnum foundStatus = BY_NAME.get(statusName);
        return Optional.ofNullable(foundStatus);
    }

    /**
     * Unknown, null or blank names fall back to STD_ERR_INVALID_REQUEST's code, 400. For example,
     * "Std/Err/Timeout" gives 504 and "Bogus" gives 400, and a caller cannot tell the fallback
     * from a genuine 400.
     */
    public static int findHttpCodeFromStatus(String statusName) {
        return findStatusByName(statusName).map(ForumStatusEnum::getHttpCode).orElse(ForumStatusEnum.STD_ERR_INVALID_REQUEST.getHttpCode());
    }
}
