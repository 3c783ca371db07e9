package com.se.iotbridge.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.forum.protocols.Protocol;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.security.jni.SecurityManagerWrapper;
import com.se.iotbridge.utilities.DeviceUtilities;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * Utility methods for forum services
 */
public class ForumServiceUtility {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForumServiceUtility.class);

    public static final String SUB_SEPARATOR = ":";

    /**
     * In a custom id, marks the start of a character written as two hexadecimal digits
     **/
    private static final char DASH = '-';

    /**
     * In case of custom composition the custom name have a prefix of three character
     * This size represent how many caracter to remove to obtain the real  name
     * The caractere after that point is the real composition name or the ascii caracter of that composition
     */
    public static final int PREFIX_CUSTOM_SIZE = 3;

    public static final String UNDERSCORE = "_";

    public static final String SEMI_COLON_REPLACE = "__";

    public static final String RRD_FILE_FILTER = "(.*)(\\.rrd)";

    /**
     * Respond a object with status
     *
     * @param response Handler to asynchronous response providing statu and RPC update Object
     * @param status   status to respond
     * @param object   object to respond
     */
    public static void respondReadObject(Handler<AsyncResult<ResponseWithObject>> response, String status, JsonObject object) {
        response.handle(Future.succeededFuture(new ResponseWithObject(status, object)));
    }

    /**
     * Respond some object
     *
     * @param response Handler to asynchronous response providing statu and RPC update Object
     * @param object   object to respond
     */
    public static void respondReadObjects(Handler<AsyncResult<ResponseWithObject>> response, JsonObject object) {
        response.handle(Future.succeededFuture(new ResponseWithObject(object)));
    }

    /**
     * Respond a status
     *
     * @param response Handler to asynchronous response providing statu and RPC update Object
     * @param status   status to respond
     */
    public static void respondReadStatus(Handler<AsyncResult<ResponseWithObject>> response, String status) {
        response.handle(Future.succeededFuture(new ResponseWithObject(status, null)));
    }

    /**
     * Checks if a read operation is allowed. Responds Forbidden (403) if user is not permitted. Otherwise the method
     * returns prematurely with true.
     *
     * @param request  the incoming request
     * @param response The response handler for the operation
     * @return true if user is allowed to perform operation, false otherwise
     */
    public static boolean checkReadPermissionAndRespondErrorIfNotPermitted(ReadRequest request, Handler<AsyncResult<ResponseWithObject>> response) {
        Boolean permitted = SecurityManagerWrapper.isPermitted(request.getUser(), request.getRoles(), "Read");
        // Only an explicit FALSE denies access; a null result from the security check is treated
        // as permitted.
        if (Boolean.FALSE.equals(permitted)) {
            respondReadStatus(response, ForumStatusEnum.STD_ERR_FORBIDDEN.getStatusName());
            return false;
        }
        return true;
    }

    /**
     * Respond a object with status
     *
     * @param response Handler to asynchronous response providing statu and Service Object
     * @param status   status to respond
     * @param object   object to respond
     */
    @Deprecated
    public static void respondServiceObject(Handler<AsyncResult<ResponseWithServiceReturn>> response, String status, JsonObject object) {
        response.handle(Future.succeededFuture(new ResponseWithServiceReturn(status, object, null)));
    }

    /**
     * Respond a status
     *
     * @param response Handler to asynchronous response providing statu and Service Object
     * @param status   status to respond
     */
    @Deprecated
    public static void respondServiceStatus(Handler<AsyncResult<ResponseWithServiceReturn>> response, String status) {
        response.handle(Future.succeededFuture(new ResponseWithServiceReturn(status, null, null)));
    }

    /**
     * Respond a success future a object with status
     *
     * @param status status to respond
     * @param object   object to respond
     */
    public static Future<ResponseWithServiceReturn> respondServiceObject(String status, JsonObject object) {
        return Future.succeededFuture(new ResponseWithServiceReturn(status, object, null));
    }

    /**
     * Respond a success future a status
     *
     * @param status   status to respond
     */
    public static Future<ResponseWithServiceReturn> respondServiceStatus(String status) {
        return Future.succeededFuture(new ResponseWithServiceReturn(status, null, null));
    }

    /**
     * Checks if a service invoke operation is allowed. Responds Forbidden (403) if user is not permitted. Otherwise the method
     * returns prematurely with true.
     *
     * @param request  the incoming request
     * @param response The response handler for the operation
     * @return true if user is allowed to perform operation, false otherwise
     */
    public static boolean checkInvokePermissionAndRespondErrorIfNotPermitted(ServiceRequest request, Handler<AsyncResult<ResponseWithServiceReturn>> response) {
        Boolean permitted = SecurityManagerWrapper.isPermitted(request.getUser(), request.getRoles(), "Invoke");
        if (Boolean.FALSE.equals(permitted)) {
            respondServiceStatus(response, ForumStatusEnum.STD_ERR_FORBIDDEN.getStatusName());
            return false;
        }
        return true;
    }

    /**
     * Respond only a status for update operation.
     *
     * @param response Handler to asynchronous response providing statu and RPC update Object
     * @param status   status to respond
     */
    public static void respondUpdateStatus(Handler<AsyncResult<Response>> response, String status) {
        response.handle(Future.succeededFuture(new Response(status)));
    }

    /**
     * Checks if a write operation is allowed. Responds Forbidden (403) if user is not permitted. Otherwise the method
     * returns prematurely with true.
     *
     * @param request  the incoming request
     * @param response The response handler for the operation
     * @return true if user is allowed to perform operation, false otherwise
     */
    public static boolean checkUpdatePermissionAndRespondErrorIfNotPermitted(WriteRequest request, Handler<AsyncResult<Response>> response) {
        Boolean permitted = SecurityManagerWrapper.isPermitted(request.getUser(), request.getRoles(), "Update");
        if (Boolean.FALSE.equals(permitted)) {
            respondUpdateStatus(response, ForumStatusEnum.STD_ERR_FORBIDDEN.getStatusName());
            return false;
        }
        return true;
    }

    /**
     * Find first JsonObject contains in a {@link JsonObject}
     *
     * @param rawResponse {@link JsonObject} to search
     * @return Optional with {@link JsonObject} found, Empty optional if no element {@link JsonObject} found
     */
    public static Optional<JsonObject> findFirstJsonObjectFromJsonObject(JsonObject rawResponse) {
        if (rawResponse == null || rawResponse.isEmpty()) {
            return Optional.empty();
        }
        // Only the first field is used, and its value must be a JsonObject or getJsonObject throws
        // ClassCastException.
        Optional<String> key = rawResponse.fieldNames().stream().findFirst();
        return key.map(rawResponse::getJsonObject);
    }

    /**
     * Return the relations that designated the children from the {@link JsonObject} in forum
     *
     * @param iotComponent {@link JsonObject} IoT Component existing in forum
     * @return Relation designating the children.
     */
    public static Optional<JsonArray> getChildRelationFromIotComponent(JsonObject iotComponent) {
        Optional<JsonObject> outRels = getOuRelFromIotComponent(iotComponent);
        return outRels.map(outRel -> outRel.getJsonArray("has_child"));
    }

    /**
     * Return the relations that designated the functions from the {@link JsonObject} in forum
     *
     * @param iotComponent {@link JsonObject} IoT Component existing in forum
     * @return Relation designating the functions.
     */
    public static Optional<JsonArray> getFunctionRelationFromIotComponent(JsonObject iotComponent) {
        Optional<JsonObject> outRels = getOuRelFromIotComponent(iotComponent);
        return outRels.map(outRel -> outRel.getJsonArray("has_function"));
    }

    /**
     * Return the outgoing relations of the {@link JsonObject} in forum
     *
     * @param iotComponent {@link JsonObject} IoT Component existing in forum
     * @return out_rel relation in the {@link JsonObject}
     */
    public static Optional<JsonObject> getOuRelFromIotComponent(JsonObject iotComponent) {
        return ForumServiceUtility.findFirstJsonObjectFromJsonObject(iotComponent).map(component -> component.getJsonObject("_out_rel"));
    }

    /**
     * If the {@link JsonObject} represents a forum composition raw data with element then output JsonObject contains this element.
     *
     * @param forumObject {@link JsonObject} represented a the raw data of a {@link com.se.gxl.forum.api.communication.data.ForumComposition}
     * @return Optional with the JsonObject representing the elements of the {@link com.se.gxl.forum.api.communication.data.ForumComposition}.
     * Empty Optional if the forum object is not a {@link com.se.gxl.forum.api.communication.data.ForumComposition} another type.
     */
    public static Optional<JsonObject> getElementsFromForumObject(JsonObject forumObject) {
        // forumObject must not be null.
        return Optional.ofNullable(forumObject.getJsonObject("elements"));
    }

    /**
     * Give the prefix of the specified deviceId
     * ex: __io::io5 return __io:io5
     *
     *
     * @param deviceId The mqtt deviceId referring on a measurement in mapping API
     * @return The device Prefix
     */
    public static Optional<String> getDeviceIdPrefix(final String deviceId) {
        // The first protocol that matches and gives a non-empty prefix wins, so the order of
        // Protocol.values() decides ties. A null id gives an empty Optional.
        return deviceId == null ? Optional.empty() : Arrays.stream(Protocol.values())
                .filter(protocol -> DeviceUtilities.checkMatchingProtocol(deviceId, protocol))
                .map(selectProtocol -> DeviceUtilities.getProtocolDeviceNumberAndDevicePrefix(deviceId, selectProtocol))
                .filter(prefix -> prefix != null && !prefix.equals(""))
                .findFirst();
    }

    /**
     * Give the suffix of the specified deviceId
     * For custom measurement, the deviceId is reformatted (remove prefix and convert ascii to normal caracter)
     *
     * @param deviceId The mqtt deviceId referring on a measurement in mapping API
     * @return The suffix with the * pattern eg: return digital_output
     */
    public static Optional<String> getDeviceIdSuffix(final String deviceId) {
        // Custom suffixes are decoded. Every other suffix is returned as it is.
        Optional<String> suffix = getDeviceIdSuffixWithPattern(deviceId);
        if (suffix.isPresent() && isCustomModelIdFromSuffix(suffix.get())) {
            suffix = Optional.of(manageCustomMeasurements(suffix.get()));
        }
        return suffix;
    }

    /**
     * Give the suffix of the specified deviceId
     * ex: __io::io5 return digital_output
     *
     *
     * @param deviceId The mqtt deviceId referring on a measurement in mapping API
     * @return The suffix with the * pattern eg: return digital_output
     */
    public static Optional<String> getDeviceIdSuffixWithPattern(final String deviceId) {
        // A null id filters out every protocol, so the result is empty and no NPE occurs.
        return Arrays.stream(Protocol.values())
                .filter(protocol -> deviceId != null)
                .filter(protocol -> DeviceUtilities.checkMatchingProtocol(deviceId, protocol))
                .map(selectProtocol -> getSuffixUsingProtocol(deviceId, selectProtocol))
                .filter(suffix -> suffix != null && !suffix.equals(""))
                .findFirst();
    }

    /**
     * Check if a shortId suffix is custom
     *
     * @param shortId suffix
     * @return boolean if custom alias not not
     */
    private static boolean isCustomModelIdFromSuffix(String shortId){
        return (shortId.startsWith(IoTModelShortIds.MEASUREMENT_CUSTOM_MEASUREMENT.getShortId())) ||
                (shortId.startsWith(IoTModelShortIds.ALARM_CUSTOM_ALARM.getShortId()));
    }

    /**
     * Check if a deviceId suffix is custom
     * ex: digital_output return false
     *
     * @param deviceId The mqtt deviceId referring on a measurement in mapping API
     * @return boolean if custom alias not not
     */
    public static boolean isCustomModelId(String deviceId){
        return getDeviceIdSuffixWithPattern(deviceId).
                map(ForumServiceUtility::isCustomModelIdFromSuffix).
                orElse(false);
    }

    /**
     * Take a custom id suffix (with "-" in caracter name).
     * Remove them and return the good name
     *
     * @param idWithOutPattern without "-"
     * @return id with normale caracter name
     */
    public static String manageCustomMeasurements(String idWithOutPattern){
        // Ids that are too short, or that are not custom, come back unchanged.
        if ((idWithOutPattern.length() < PREFIX_CUSTOM_SIZE) ||
                (!isCustomModelIdFromSuffix(idWithOutPattern))){  // some check if correct
            return idWithOutPattern;
        }
        // Strips the fixed three-character custom prefix. The check above ensures only custom
        // measurement or custom alarm ids reach this point.
        String result = idWithOutPattern.substring(PREFIX_CUSTOM_SIZE); // truncate the custom prefix
        for (int i = 0; i < result.length(); i++) { // convert ascii if needed
            if (DASH == result.charAt(i)){ // means that it is an ascii character
                // With i + 3 <= length, substring(i + 1, i + 3) stays within the string, so a dash
                // near the end is kept as it is. A dash followed by anything other than two
                // hex digits makes parseInt throw NumberFormatException.
                if (i + PREFIX_CUSTOM_SIZE <= result.length()){ // check that two characters follow the "-"
                    String ascii = result.substring(i + 1, i + PREFIX_CUSTOM_SIZE); // remove the "-" and take the next caracter
                    String asciiChar = String.valueOf((char) Integer.parseInt(ascii, 16)); // convert to caracter
                    // Each "-XX" group is three characters (dash plus two hex digits) and becomes
                    // one character, so the string shrinks by two; the loop index then points just
                    // past the decoded character. For example "a-41b" becomes "aAb". replaceFirst
                    // treats its first argument as a regex, which is harmless here since "-" and
                    // hex digits carry no regex meaning.
                    result = result.replaceFirst(result.substring(i, i + PREFIX_CUSTOM_SIZE), Matcher.quoteReplacement(asciiChar));
                }
            }
        }
        return result;
    }

    /**
     * Return the measurement file system safe id from measurement file name representation
     *
     * @param fileName representation of measurement where semi colon is replaced by double underscore, not measurement alias
     * @param removeHashCharFromMeasurementName true to leave out the "#" part of a complex measurement
     * @return EDM id
     */
    public static String getFileSystemSafeMeasurementId(String fileName, Boolean removeHashCharFromMeasurementName) {
        String measurementId = fileName;
        if (measurementId.contains(SEMI_COLON_REPLACE)) { // complex measurement pattern check
            // The "+ 2" skips the two underscores of SEMI_COLON_REPLACE. For "x__m", the part
            // after them is "m".
            String substringAfterSemiColon = measurementId.substring(measurementId.lastIndexOf(SEMI_COLON_REPLACE) + 2);
            if (!removeHashCharFromMeasurementName) {
                // Turns the last "__m" into ";m#m", rebuilding the complex measurement form. The
                // first argument of replaceFirst is read as a regex, so a tail holding regex
                // metacharacters may not match.
                measurementId = measurementId.replaceFirst(measurementId.substring(measurementId.lastIndexOf(SEMI_COLON_REPLACE)),
                        ";" + substringAfterSemiColon + "#" + substringAfterSemiColon);
            } else {
                // Turns the last "__m" into ";m" only, leaving out the "#" part.
                measurementId = measurementId.replaceFirst(measurementId.substring(measurementId.lastIndexOf(SEMI_COLON_REPLACE)),
                        ";" + substringAfterSemiColon);
            }
        }
        // Restores the ":" after a protocol name that sanitizeForumId had turned into "_".
        for (Protocol protocol : Protocol.values()) {
            if (measurementId.startsWith(protocol.getName())) {
                measurementId = measurementId
                        .replaceFirst(protocol.getName() + UNDERSCORE, protocol.getName() + SUB_SEPARATOR);
            }
        }
        return measurementId;
    }

    /**
     * Convert forum ID with ":" to "_" (in order to remove invalid characters in file names).
     * Each ";" is converted to "__".
     *
     * @param forumId forum ID with ":"
     * @return forum ID equivalent with "_"
     */
    public static String sanitizeForumId(String forumId) {
        // This is the inverse direction of getFileSystemSafeMeasurementId. ":" becomes "_", then
        // ";" becomes "__".
        return forumId.replace(SUB_SEPARATOR, UNDERSCORE).replace(";", SEMI_COLON_REPLACE);
    }

    private static String getDeviceNumberAndPrefix(final String deviceId, final Protocol selectProtocol) {
        return DeviceUtilities.getDeviceNumber(deviceId, selectProtocol) + selectProtocol.getPrefix();
    }

    private static String getSuffixUsingProtocol(final String deviceId, final Protocol selectProtocol) {
        // lastIndexOf is used so the suffix starts after the final occurrence of the protocol's id
        // prefix.
        int suffixIndex = deviceId.lastIndexOf(selectProtocol.getDeviceIdPrefix());
        if(suffixIndex == -1){
            return "";
        }else{
            return deviceId.substring(suffixIndex + selectProtocol.getDeviceIdPrefix().length());
        }

    }

    /**
     * Give the device number and protocol prefix for the specified MQTT deviceId
     *
     * @param mqttDeviceId The mqtt deviceId referring on a measurement in mapping API
     * @return The Prefix with the * pattern eg: return device_3
     */
    public static String getDeviceIdByProtocolMatching(final String mqttDeviceId) {
        // Gives "" when no protocol matches. Note that, unlike the suffix lookup, a null id is not
        // guarded here.
        return Arrays.stream(Protocol.values())
                .filter(protocol -> DeviceUtilities.checkMatchingProtocol(mqttDeviceId, protocol))
                .map(selectProtocol -> getDeviceNumberAndPrefix(mqttDeviceId, selectProtocol))
                .findFirst()
                .orElse("");
    }

    /**
     * Give the protocol name from MQTT deviceId
     *
     * @param deviceId The mqtt deviceId referring on a measurement in mapping API
     * @return The name of the matching protocol, empty if none matches
     */
    public static String getTheMatchingProtocol(final String deviceId) {
        return Arrays.stream(Protocol.values())
                .filter(protocol -> DeviceUtilities.checkMatchingProtocol(deviceId, protocol))
                .map(Protocol::getName)
                .findFirst()
                .orElse("");
    }

    /**
     * Transform a short id in a forum id.
     * This method can be call for device or for sub element of a device
     *
     * @param id short id from edge
     * @return forum identifier
     */
    public static String getDeviceIdWithPrefix(final String id) {
        String idWithPrefix = id;
        if (null == idWithPrefix) {
            return "";
        }

        final String replaceMeWithProtocol = "(.*)";

        // MODBUS ids get a "(.*)" wildcard where the protocol name's sub-part would go, so the
        // result works as a regex and not a literal id. The checks run in order, so an id holding
        // more than one prefix takes the first one.
        if (idWithPrefix.contains(Protocol.MODBUS.getDeviceIdPrefix())) {
            return Protocol.MODBUS.getName() + replaceMeWithProtocol + UNDERSCORE + idWithPrefix;
        }
        if (idWithPrefix.contains(Protocol.ZIGBEE.getDeviceIdPrefix())) {
            return Protocol.ZIGBEE.getName() + UNDERSCORE + idWithPrefix;
        }
        if (idWithPrefix.contains(Protocol.IO_BLOCK.getDeviceIdPrefix())) {
            return Protocol.IO_BLOCK.getName() + UNDERSCORE + idWithPrefix;
        }

        // For ids with no protocol prefix, ":" becomes "_" and the "_"+device component short id
        // is dropped.
        idWithPrefix = idWithPrefix.replace(SUB_SEPARATOR, UNDERSCORE);
        idWithPrefix = idWithPrefix.replace(UNDERSCORE + IoTModelShortIds.DEVICE_COMPONENT.getShortId(), "");

        return idWithPrefix;
    }

    /**
     * Check if forum id is from the device
     *
     * @param id       forum identifier of a measurement/io
     * @param deviceID device id referring on a device in forum
     * @return True if id is from device, False otherwise
     */
    public static boolean isIdFromDevice(String id, String deviceID) {
        Optional<String> deviceIdPrefix = getDeviceIdPrefix(deviceID);
        return deviceIdPrefix.filter(id::startsWith).isPresent();
    }

    /**
     * Convert long id into short id
     * This method can be call for device or for sub element of a device
     *
     * @param id forum identifier
     * @return id as referring in edge
     */
    public static String convertToShortId(String id) {
        if (null == id) {
            return "";
        }
        String processedId = id;
        for (Protocol protocol : Protocol.values()) {
            // Only the first matching protocol is stripped. The device component marker is then
            // reduced to a bare "_".
            if (id.startsWith(protocol.getName())) {
                processedId = id.replaceFirst(protocol.getName() + SUB_SEPARATOR, "");
                break;
            }
        }
        return processedId.replace(UNDERSCORE + IoTModelShortIds.DEVICE_COMPONENT.getShortId(), UNDERSCORE);
    }

    /**
     * Create a filename pattern for match existing rrd files
     *
     * @param deviceId The mqtt deviceId referring on a measurement in mapping API
     * @return File filter for the current device
     */
    public static String getRRDFileFilterFromForumId(String deviceId) {
        // Round-trips the id through its short form, then appends a regex that matches any ".rrd"
        // file name beginning with that device id.
        return getDeviceIdWithPrefix(convertToShortId(deviceId)) + RRD_FILE_FILTER;
    }

    /**
     * Takes the full EDM local Id and extract only the part of the measurement without the unit and the recordRate
     *
     * @param measurementLocalId Complex forum input identifier
     * @return Simplify forum input identifier
     */
    public static String getForumLocalIdFromEDMLocalId(String measurementLocalId) {
        if (isComplexMeasurement(measurementLocalId)) {
            // Keeps only the part before the first "#".
            return measurementLocalId.split("#")[0];
        }
        return measurementLocalId;
    }

    /**
     * check if is complex or simple measurement
     *
     * @param measurement subpart forum input identifier
     * @return true if complex measurement false if not
     */
    private static boolean isComplexMeasurement(String measurement) {
        return measurement.contains("#");
    }


    /**
     * Get Time zone from device to export in right time
     *
     * @param forumObjectReader - the read from forum
     * @return TimeZone currently used
     */
    public static Future<String> getTimeZone(ForumObjectReader forumObjectReader) {
        return forumObjectReader.readObject(IoTModelIds.TIME_MANAGEMENT_TIME_ZONE_SETTING.getId())
                .map(response -> {
                    Optional<JsonObject> timeZone = ForumServiceUtility.findFirstJsonObjectFromJsonObject(response);
                    if (timeZone.isPresent()) {
                        // The value comes from the first object in the response. If there is none,
                        // the JVM's default zone is used.
                        return timeZone.get().getString("value");
                    }
                    return TimeZone.getDefault().getID();
                });
    }

    /**
     * Get a function relation between graph DB
     *
     * @param measurementFunction model function
     * @param forumRelation forum relation used by ex : measures, avg, sum, min, max ...
     * @return the id of the asked function relation
     */
    public static Optional<String> getRelationIdFromMeasurementFunction(JsonObject measurementFunction, String forumRelation) {
        return Optional.ofNullable(measurementFunction.getJsonObject("_in_rel"))
                .map(inRels -> inRels.getJsonArray(forumRelation))
                .map(providesRelation -> providesRelation.getJsonObject(0) != null ? providesRelation.getJsonObject(0).getString("_id") : "");
    }

    /**
     * Check if local Id reference to a dynamic measurement
     * @param measurementForumId Measurement Forum Id
     * @return true if dynamic false if it is not
     */
    public static boolean isDynamicMeasurementId(String measurementForumId) {
        String suffix = getDeviceIdSuffix(measurementForumId).orElse("");
        return (suffix.startsWith(IoTModelShortIds.MEASUREMENT_IO_STATUS_MEASUREMENT.getShortId()) ||
                suffix.startsWith(IoTModelShortIds.MEASUREMENT_IO_COUNT_MEASUREMENT.getShortId()) ||
                suffix.startsWith(IoTModelShortIds.MEASUREMENT_IO_FLOW_MEASUREMENT.getShortId()));
    }

    /**
     * Check if local Id reference to a dynamic measurement and get corresponding alias
     * @param measurementForumId Measurement Forum Id
     * @return Optional StringAlias of io measured by dynamic measurement
     */
    public static Optional<String> getAliasFromLocalId(String measurementForumId) {
        String suffix = getDeviceIdSuffix(measurementForumId).orElse("");
        if(!suffix.contains(UNDERSCORE)){
            return Optional.empty();
        }
        // Takes the text after the last underscore. For example "a_b_c" gives "c".
        return Optional.of(suffix.substring(suffix.lastIndexOf(UNDERSCORE)+1));
    }

    /**
     * Reads the IoT components specified by the forum ids
     *
     * @param forumIdsToRead     list of forum ids to be read
     * @param forumObjectReader  reader to read the IoT components by their forum ids
     * @return the future which completes if all requests succeed or fails with the first failing request
     */
    public static Future<List<ResponseWithObjects>> readObjectsFromListIds(Set<String> forumIdsToRead,
                                                                           ForumObjectReader forumObjectReader) {
        // A null or empty set skips the reader entirely and succeeds with an empty list.
        return forumIdsToRead != null && !forumIdsToRead.isEmpty() ?
                forumObjectReader.readObjects(forumIdsToRead) :
                Future.succeededFuture(Collections.emptyList());
    }

}
