/*
 * Reads and writes ZigBee objects through a forum repository, which is the only channel any method
 * here uses. Each read sends a ReadRequest for a fixed or caller-derived object id and copies
 * attributes, elements and relations from the response into a ZigBee model object. Each write
 * sends a WriteRequest whose payload is either a "value" or a "parameters" object. Asynchronous
 * methods return a Vert.x future, usually from a Promise that is completed on success or failed
 * with an exception built by the inherited buildReadException or buildWriteException. The class
 * holds no mutable state of its own. Static hex-formatting helpers turn numeric device addresses
 * into "0x"-prefixed strings for device identification and rejected-device entries.
 */
package com.se.gxl.forum.service.zigbee;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
import com.se.gxl.forum.service.modbus.tcp.service.RejectedDevices;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.scanner.model.RejectedDevice;
import com.se.gxl.forum.service.zigbee.models.ZigbeeConnection;
import com.se.gxl.forum.service.zigbee.models.ZigbeeCoordinatorActivationMode;
import com.se.gxl.forum.service.zigbee.models.ZigbeeCoordinatorAntennaSelection;
import com.se.gxl.forum.service.zigbee.models.ZigbeeCoordinatorFunction;
import com.se.gxl.forum.service.zigbee.models.ZigbeeDeviceNetworkDutyCycle;
import com.se.gxl.forum.service.zigbee.models.ZigbeeNetworkInformation;
import com.se.gxl.forum.service.zigbee.models.ZigbeeNetworkInformationElements;
import com.se.gxl.forum.service.zigbee.models.ZigbeeNetworkInformationInRelation;
import com.se.gxl.forum.service.zigbee.models.ZigbeePermitJoinInformation;
import com.se.gxl.forum.service.zigbee.models.ZigbeePermitJoinTimeout;
import com.se.gxl.forum.service.zigbee.models.identification.ZigbeeAdvancedGreenPowerIdentification;
import com.se.gxl.forum.service.zigbee.models.identification.ZigbeeCoordinatorIdentification;
import com.se.gxl.forum.service.zigbee.models.identification.ZigbeeGreenPowerIdentification;
import com.se.gxl.forum.service.zigbee.models.identification.ZigbeeProIdentification;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import static com.se.gxl.forum.api.communication.request.Relation.IN_OUT_RELATION;
import static com.se.gxl.forum.api.communication.request.Relation.OUT_RELATION;

/**
 * The superclass supplies forumRepository, buildReadException, buildWriteException and
 * validateShortId, which the methods below use. RejectedDevices contributes getRejectedDevices.
 * The class adds only static constants, so there is no per-instance state to keep consistent
 * between calls.
 */
public class ZigbeeForumService extends GenericForumService implements RejectedDevices {

    private static final Logger log = LoggerFactory.getLogger(ZigbeeForumService.class);

    /**
     * Returned by getScannerId. getPermitJoinInformation reads the same id through its own string
     * literal, so changing this constant alone does not change that read.
     */
    private final static ForumId scannerId = new ForumId("zigbee:447");
    /**
     * Returned by the getNetworkId override. getZigbeeCoordinatorIdentification reads the same id
     * through a separate literal, so both must be changed together.
     */
    private final static ForumId networkId = new ForumId("zigbee:42c");

    /**
     * Returned by getConnectionId. getZigbeeNetworkInformation uses the same id string as a
     * literal rather than this field.
     */
    private final static ForumId connectionId = new ForumId("zigbee:438");

    /**
     * Produces lowercase hex, zero-padded to at least 16 digits. With a long argument, a negative
     * value prints as its 64-bit two's complement, so -1 becomes ffffffffffffffff.
     */
    public static final String MAC_FORMAT_16_CHAR = "%016x";
    /**
     * The width is a minimum, not a limit. For example, 4294967296 prints as 100000000 (nine
     * digits) and is not truncated to eight.
     */
    public static final String MAC_FORMAT_8_CHAR = "%08x";


    /**
     * Operation label passed to buildWriteException by several write methods. Others pass their
     * own more specific text.
     */
    private static final String UPDATE = "update";
    /**
     * Element key that getRfidElementNameByFunctionName returns for any function type it does not
     * recognise.
     */
    private static final String UNKNOWN = "unknown";
    /**
     * Prepended to every string that buildHexString produces.
     */
    private static final String HEX_PREFIX = "0x";


    /**
     * The repository is held by the superclass as forumRepository, and every read and write below
     * goes through it.
     */
    public ZigbeeForumService(final ForumService forumRepository) {
        super(forumRepository);
    }

    public ForumId getScannerId() {
        return scannerId;
    }

    @Override
    public ForumId getNetworkId() {
        return networkId;
    }

    public ForumId getConnectionId() {
        return connectionId;
    }

    /**
     * Reads the object in both relation directions and fills a new ZigbeeNetworkInformation with
     * the response id, one has_information in-relation, seven element values and the name
     * attribute. Absent elements are stored exactly as getElementValue returns them; no defaults
     * are applied here.
     */
    public Future<ZigbeeNetworkInformation> getZigbeeNetworkInformation(ForumOptions forumOptions) {
        final Promise<ZigbeeNetworkInformation> promise = Promise.promise();

        log.debug("Read zigbee network information.");

        final ReadRequest readRequest = new ReadRequest("zigbee:438", null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .compose(readResponse -> {
                    final ZigbeeNetworkInformation zigbeeNetworkInformation = new ZigbeeNetworkInformation();

                    zigbeeNetworkInformation.id = readResponse.getId();

                    zigbeeNetworkInformation.inRelation = new ZigbeeNetworkInformationInRelation();
                    // Only the first has_information in-relation is kept, unlike the other reads
                    // here, which call getInRelation.
                    zigbeeNetworkInformation.inRelation.id = readResponse.getFirstInRelation("has_information");

                    zigbeeNetworkInformation.elements = new ZigbeeNetworkInformationElements();
                    zigbeeNetworkInformation.elements.channel =  readResponse.getElementValue("channel");
                    zigbeeNetworkInformation.elements.channelMode =  readResponse.getElementValue("channel_mode");
                    zigbeeNetworkInformation.elements.locateStatus =  readResponse.getElementValue("locate_status");
                    zigbeeNetworkInformation.elements.networkStatus =  readResponse.getElementValue("ntwk_status");
                    zigbeeNetworkInformation.elements.optimizationStatus =  readResponse.getElementValue("optimization_status");
                    zigbeeNetworkInformation.elements.processorUpdateStatus =  readResponse.getElementValue("processor_update_status");
                    zigbeeNetworkInformation.elements.transPower =  readResponse.getElementValue("trans_power");

                    zigbeeNetworkInformation.name = readResponse.getAttribute("name");

                    log.debug("Read zigbee network information return {0}.", zigbeeNetworkInformation);

                    // Composing with an already-succeeded future behaves like map. Any exception
                    // thrown while filling the model therefore also reaches onFailure and is
                    // wrapped by buildReadException.
                    return Future.succeededFuture(zigbeeNetworkInformation);
                })
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException("zigbee:438", ZigbeeForumService.class, error)));

        return promise.future();
    }



    /**
     * Reads the activation-mode object. The "enum" attribute gives the allowed values and "value"
     * gives the current one. enabledActivationMode and disabledActivationMode write the same
     * object id.
     */
    public Future<ZigbeeCoordinatorActivationMode> getZigbeeCoordinatorActivationMode(final ForumOptions forumOptions) {
        final Promise<ZigbeeCoordinatorActivationMode> promise = Promise.promise();

        log.debug("Read zigbee coordinator activation mode.");

        final ReadRequest readRequest = new ReadRequest("zigbee:42b", null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .compose(readResponse -> {
                    final ZigbeeCoordinatorActivationMode zigbeeCoordinatorActivationMode = new ZigbeeCoordinatorActivationMode();

                    zigbeeCoordinatorActivationMode.id = readResponse.getId();


                    zigbeeCoordinatorActivationMode.hasActivationMode = readResponse.getInRelation("has_activation_mode");
                    JsonArray jsonArray = readResponse.getAttribute("enum");
                    // An absent "enum" attribute becomes an empty list, so callers can iterate the
                    // result without a null check.
                    List<String> enumList = Optional.ofNullable(jsonArray).map(JsonArray::getList).orElseGet(Collections::emptyList);
                    zigbeeCoordinatorActivationMode._enum = enumList;
                    zigbeeCoordinatorActivationMode.locked = readResponse.getAttribute("locked");
                    zigbeeCoordinatorActivationMode.name = readResponse.getAttribute("name");


                    zigbeeCoordinatorActivationMode.value = readResponse.getAttribute("value");

                    log.debug("Read zigbee coordinator activation mode return {0}.", zigbeeCoordinatorActivationMode);

                    return Future.succeededFuture(zigbeeCoordinatorActivationMode);
                })
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException("zigbee:42b", ZigbeeForumService.class, error)));

        return promise.future();
    }

    /**
     * Failures here reach the promise unchanged rather than through buildReadException, and the
     * result carries no object id. The mapping is done by extractAntennaSelectionFromResponse.
     */
    public Future<ZigbeeCoordinatorAntennaSelection> readAntennaSelection(final ForumOptions forumOptions) {
        final Promise<ZigbeeCoordinatorAntennaSelection> promise = Promise.promise();

        log.debug("Read zigbee coordinator antenna selection.");

        final ReadRequest readRequest = new ReadRequest("zigbee:5db", null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(this::extractAntennaSelectionFromResponse)
                .onSuccess(promise::complete)
                .onFailure(promise::fail);

        return promise.future();
    }

    /**
     * Copies name, alias, locked, the allowed values and the current value. writeAntennaSelection
     * later writes a new "value" to the same object id.
     */
    private ZigbeeCoordinatorAntennaSelection extractAntennaSelectionFromResponse(ResponseWithObject readResponse) {
        final ZigbeeCoordinatorAntennaSelection output = new ZigbeeCoordinatorAntennaSelection();

        output.name = readResponse.getAttribute("name");
        output.alias = readResponse.getAttribute("alias");
        // locked has three states. It is null when the attribute is absent, TRUE only when the
        // attribute equals Boolean.TRUE, and FALSE for anything else, so even the string "true"
        // yields FALSE.
        output.locked = Objects.isNull(readResponse.getAttribute("locked")) ? null :Boolean.TRUE.equals(readResponse.getAttribute("locked"));
        JsonArray jsonArray = readResponse.getAttribute("enum");
        // An absent "enum" attribute becomes an empty list, not null.
        List<String> enumList = Optional.ofNullable(jsonArray).map(JsonArray::getList).orElseGet(Collections::emptyList);
        output.enumeration = enumList;
        output.value = readResponse.getAttribute("value");

        log.debug("Read zigbee coordinator antenna selection return {0}.", output.toString());

        return output;
    }

    /**
     * The caller supplies the object id, so one method serves any duty-cycle object.
     * writeDutyCycle writes the "value" of an object chosen the same way.
     */
    public Future<ZigbeeDeviceNetworkDutyCycle> readDutyCycle(final String dutyCycleId, final ForumOptions forumOptions) {
        final Promise<ZigbeeDeviceNetworkDutyCycle> promise = Promise.promise();

        log.debug("Read zigbee energy duty cycle.");

        final ReadRequest readRequest = new ReadRequest(dutyCycleId, null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(this::extractZigbeeDeviceNetworkDutyCycleFromResponse)
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException(dutyCycleId, ZigbeeForumService.class, error)));

        return promise.future();
    }

    /**
     * Copies the id, the has_settings in-relation and the mode, name, unit and value attributes.
     * The allowed values are held as a list of numbers.
     */
    private ZigbeeDeviceNetworkDutyCycle extractZigbeeDeviceNetworkDutyCycleFromResponse(ResponseWithObject readResponse) {
        final ZigbeeDeviceNetworkDutyCycle zigbeeDeviceNetworkDutyCycle = new ZigbeeDeviceNetworkDutyCycle();

        zigbeeDeviceNetworkDutyCycle.id = readResponse.getId();

        zigbeeDeviceNetworkDutyCycle.hasSettings = readResponse.getInRelation("has_settings");
        JsonArray jsonArray = readResponse.getAttribute("enum");
        // An absent "enum" attribute yields an empty list.
        List<Number> enumList = Optional.ofNullable(jsonArray).map(JsonArray::getList).orElseGet(Collections::emptyList);
        zigbeeDeviceNetworkDutyCycle.enumeration = enumList;
        zigbeeDeviceNetworkDutyCycle.locked = readResponse.getAttribute("locked");
        zigbeeDeviceNetworkDutyCycle.mode = readResponse.getAttribute("mode");
        zigbeeDeviceNetworkDutyCycle.name = readResponse.getAttribute("name");
        zigbeeDeviceNetworkDutyCycle.unit = readResponse.getAttribute("unit");
        zigbeeDeviceNetworkDutyCycle.value = readResponse.getAttribute("value");

        log.debug("Read duty cycle return {0}.", zigbeeDeviceNetworkDutyCycle);

        return zigbeeDeviceNetworkDutyCycle;
    }

    /**
     * Copies the current value together with its min, max and step bounds and its unit. This
     * method does not check that the value lies inside min..max.
     */
    public Future<ZigbeePermitJoinTimeout> getPermitJoinTimeout(final ForumOptions forumOptions) {
        final Promise<ZigbeePermitJoinTimeout> promise = Promise.promise();

        log.debug("Read zigbee permit join timeout.");

        final ReadRequest readRequest = new ReadRequest("zigbee:449", null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .compose(readResponse -> {
                    final ZigbeePermitJoinTimeout zigbeeFunction = new ZigbeePermitJoinTimeout();

                    zigbeeFunction.id = readResponse.getId();
                    zigbeeFunction.inRelation = readResponse.getInRelation("has_settings");
                    zigbeeFunction.locked = readResponse.getAttribute("locked");
                    zigbeeFunction.max = readResponse.getAttribute("max");
                    zigbeeFunction.min = readResponse.getAttribute("min");
                    zigbeeFunction.mode = readResponse.getAttribute("mode");
                    zigbeeFunction.name = readResponse.getAttribute("name");
                    zigbeeFunction.step = readResponse.getAttribute("step");
                    zigbeeFunction.unit = readResponse.getAttribute("unit");
                    zigbeeFunction.value = readResponse.getAttribute("value");

                    log.debug("Read zigbee permit join timeout return {0}.", zigbeeFunction);

                    return Future.succeededFuture(zigbeeFunction);
                })
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException("zigbee:449", ZigbeeForumService.class, error)));

        return promise.future();
    }

    /**
     * Resolves a node's address. It reads only out-relations of nodeDeviceInfoId, picks the
     * element key from getRfidElementNameByFunctionName, casts that element's value to Number and
     * formats it with buildHexString. For example, a ZigBee.ProDevice.Function whose ieee_address
     * is 255 yields Optional of "0x00000000000000ff". A non-numeric element value throws
     * ClassCastException inside map and fails the future.
     */
    public Future<Optional<String>> handleNodeDeviceIdentification(final ForumId nodeDeviceInfoId, final String forumZigbeeType, final ForumOptions forumOptions) {
        // With no id, the future succeeds immediately with a null result and no read is made.
        if (nodeDeviceInfoId == null) {
            return Future.succeededFuture();
        }

        return forumRepository
                .readObject(
                        new ReadRequest(nodeDeviceInfoId, null, OUT_RELATION, forumOptions))
                .map(hasIdentificationResponse ->
                        (Number) ForumServiceHelpers
                                .getForumValueOfForumElementByKey(
                                        hasIdentificationResponse.getValue(),
                                        getRfidElementNameByFunctionName(forumZigbeeType)
                                )
                ).map(x -> buildHexString(x, forumZigbeeType));
    }

    /**
     * The mapping is ZigBee.GreenPowerDevice.Function to source_id, the advanced green power and
     * pro types to ieee_address, and every other type to UNKNOWN. A null type throws
     * NullPointerException from the switch.
     */
    private static String getRfidElementNameByFunctionName(final String type) {
        switch (type) {
            case "ZigBee.GreenPowerDevice.Function":
                return "source_id";
            case "ZigBee.AdvancedGreenPowerDevice.Function":
            case "ZigBee.ProDevice.Function":
                return "ieee_address";
            default:
                return UNKNOWN;
        }
    }

    /**
     * Only ZigBee.GreenPowerDevice.Function uses the 8-digit width; every other type, including
     * unknown ones, uses 16 digits. A null address gives Optional.empty(). longValue() keeps only
     * the low 64 bits of a larger BigInteger. For example, a green power type with 3054 gives
     * "0x00000bee".
     */
    public Optional<String> buildHexString(final Number address, final String forumZigbeeType) {
        String format;
        String hexAddress = null;

        switch (forumZigbeeType) {
            case "ZigBee.AdvancedGreenPowerDevice.Function":
            case "ZigBee.ProDevice.Function":
                format = MAC_FORMAT_16_CHAR;
                break;
            case "ZigBee.GreenPowerDevice.Function":
                format = MAC_FORMAT_8_CHAR;
                break;
            default:
                format = MAC_FORMAT_16_CHAR;
                break;
        }

        if (null != format && null != address) {
            // String.format with %x on a long prints negative numbers as unsigned two's
            // complement. This lets 64-bit unsigned addresses round-trip through a signed long.
            hexAddress = HEX_PREFIX + String.format(format, address.longValue());
        }

        return Optional.ofNullable(hexAddress);
    }

    /**
     * The address must be a decimal integer string. For example, "18446744073709551615" parses to
     * a BigInteger whose longValue is -1, and a pro type then gives "0xffffffffffffffff".
     * Non-numeric text throws NumberFormatException to the caller instead of returning an empty
     * Optional.
     */
    public Optional<String> buildHexString(final String address, final String forumZigbeeType) {
        return buildHexString(new BigInteger(address), forumZigbeeType);
    }


    /**
     * pan_id and ntwk_address are stored as returned. Both 64-bit fields pass through readUint64,
     * which accepts either a Long or a BigInteger.
     */
    public Future<ZigbeeCoordinatorIdentification> getZigbeeCoordinatorIdentification(final ForumOptions forumOptions) {
        final Promise<ZigbeeCoordinatorIdentification> promise = Promise.promise();

        log.debug("Read zigbee coordinator identification.");

        final ReadRequest readRequest = new ReadRequest("zigbee:42c", null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(readResponse -> {
                    final ZigbeeCoordinatorIdentification zigbeeCoordinatorIdentification = new ZigbeeCoordinatorIdentification();

                    zigbeeCoordinatorIdentification.panId = readResponse.getElementValue("pan_id");
                    // An unexpected element type makes readUint64 throw inside map, which fails
                    // the future through onFailure.
                    zigbeeCoordinatorIdentification.extendedPanId = readUint64(readResponse.getElementValue("extended_pan_id"));

                    zigbeeCoordinatorIdentification.ieeeAddress = readUint64(readResponse.getElementValue("ieee_address"));
                    zigbeeCoordinatorIdentification.ntwkAddress = readResponse.getElementValue("ntwk_address");

                    log.debug("Read zigbee coordinator identification return {0}.", zigbeeCoordinatorIdentification);

                    return zigbeeCoordinatorIdentification;
                })
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException("zigbee:42c", ModbusSerialService.class, error)));

        return promise.future();
    }

    /**
     * Reads the discovery status, the device count and the list of discovered device identifiers
     * from the object whose id equals scannerId.
     */
    public Future<ZigbeePermitJoinInformation> getPermitJoinInformation(final ForumOptions forumOptions) {
        final Promise<ZigbeePermitJoinInformation> promise = Promise.promise();

        log.debug("Read permit join information.");

        final ReadRequest request = new ReadRequest("zigbee:447", null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(request)
                .map(response -> {
                    final ZigbeePermitJoinInformation zigbeePermitJoinInformation = new ZigbeePermitJoinInformation();

                    JsonArray jsonArray = response.getElementValue("discovered_device_identifiers");


                    // An absent identifier array becomes an empty list, so the stream below never
                    // sees null.
                    List<String> discoveredListAsList = Optional.ofNullable(jsonArray).map(JsonArray::getList).orElseGet(Collections::emptyList);
                    // Each identifier string is turned into a ForumId through its String
                    // constructor, keeping the order of the array.
                    zigbeePermitJoinInformation.discoveredDeviceIdentifiers =
                            discoveredListAsList.stream().map(ForumId::new).collect(Collectors.toList());

                    zigbeePermitJoinInformation.discoStatus = response.getElementValue("disco_status");
                    zigbeePermitJoinInformation.nbDevices = response.getElementValue("nb_devices");

                    log.debug("Read permit join information return {0}.", zigbeePermitJoinInformation);

                    return zigbeePermitJoinInformation;
                })
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException("zigbee:447", ZigbeePermitJoinInformation.class, error)));

        return promise.future();
    }

    /**
     * Collects relation ids only, with no attributes or elements: the is_linked_to in-relation and
     * five out-relations.
     */
    public Future<ZigbeeCoordinatorFunction> getCoordinatorFunction(final ForumOptions forumOptions) {
        final Promise<ZigbeeCoordinatorFunction> promise = Promise.promise();

        log.debug("Read coordinator function.");

        final ReadRequest request = new ReadRequest("zigbee:419", null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(request)
                .map(response -> {
                    final ZigbeeCoordinatorFunction zigbeeCoordinatorFunction = new ZigbeeCoordinatorFunction();

                    zigbeeCoordinatorFunction.isLinkedTo = response.getInRelation("is_linked_to");

                    zigbeeCoordinatorFunction.hasActivationMode = response.getOutRelation("has_activation_mode");
                    zigbeeCoordinatorFunction.hasDeviceIdentification = response.getOutRelation("has_device_identification");
                    zigbeeCoordinatorFunction.hasFunction = response.getOutRelation("has_function");
                    zigbeeCoordinatorFunction.hasInformation = response.getOutRelation("has_information");
                    zigbeeCoordinatorFunction.hasSettings = response.getOutRelation("has_settings");

                    log.debug("Read coordinator function return {0}.", zigbeeCoordinatorFunction);

                    return zigbeeCoordinatorFunction;
                })
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException("zigbee:419", ZigbeeCoordinatorFunction.class, error)));

        return promise.future();
    }

    /**
     * Converts a Long or BigInteger to BigInteger and leaves null as null. The sign is not
     * reinterpreted, so a Long of -1 becomes BigInteger -1, not 2^64-1. Any other type, such as
     * Integer, throws ClassCastException.
     */
    private BigInteger readUint64(final Object value) {
        BigInteger output = null;

        if (value != null) {
            // The value is either a BigInteger or a Long.
            output = (value instanceof BigInteger) ? (BigInteger) value : BigInteger.valueOf((Long) value);
        }

        return output;
    }

    public Future<ZigbeeConnection> getZigbeeConnection(final ForumId id, final ForumOptions forumOptions) {
        final Promise<ZigbeeConnection> promise = Promise.promise();

        // This check runs before any read and throws IllegalArgumentException directly rather than
        // failing the returned future, so callers must catch it. A null id throws
        // NullPointerException here.
        if (!"418".equals(id.getShortId())) {
            throw new IllegalArgumentException(
                    String.format("Short id of: %s is not a zigbee connection. (expected :%s)", id, "418"));
        }

        final ReadRequest readRequest = new ReadRequest(id.toString(), null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(readResponse -> {
                    final ZigbeeConnection zigbeeConnection = new ZigbeeConnection();

                    zigbeeConnection.id = readResponse.getId();
                    zigbeeConnection.name = readResponse.getAttribute("name");
                    // lqi, per and rssi and their link variants keep the whole element, while
                    // quality_level and status keep only the element value.
                    zigbeeConnection.lqi = readResponse.getElement("lqi");
                    zigbeeConnection.lqiLink = readResponse.getElement("lqi_link");
                    zigbeeConnection.per = readResponse.getElement("per");
                    zigbeeConnection.perLink = readResponse.getElement("per_link");
                    zigbeeConnection.rssi = readResponse.getElement("rssi");
                    zigbeeConnection.rssiLink = readResponse.getElement("rssi_link");
                    zigbeeConnection.qualityLevel = readResponse.getElementValue("quality_level");
                    zigbeeConnection.status = readResponse.getElementValue("status");

                    log.debug("Read zigbee connection return {0}.", zigbeeConnection);

                    return zigbeeConnection;
                })
                .onSuccess(promise::complete)
                .onFailure(
                        error -> promise.fail(buildReadException(id.toString(), ModbusSerialService.class, error)));

        return promise.future();
    }

    /**
     * Reads only the out-relations of the device and returns the ids of its has_function
     * relations.
     */
    public Future<List<ForumId>> getDeviceComponentOutRelation(final ForumId deviceId, final ForumOptions forumOptions) {
        final Promise<List<ForumId>> promise = Promise.promise();

        log.debug("Read out relation of device component.");

        final ReadRequest readRequest = new ReadRequest(deviceId, null, OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(response -> response.getOutRelation("has_function"))
                .onSuccess(promise::complete)
                .onFailure(error -> promise.fail(buildReadException(deviceId, ZigbeeForumService.class, error)));

        return promise.future();
    }

    public Future<ZigbeeGreenPowerIdentification> getZigBeeGreenPowerDeviceIdentification(final ForumId deviceId, final ForumOptions forumOptions) {
        final Promise<ZigbeeGreenPowerIdentification> promise = Promise.promise();

        log.debug("Read zigbee green power device identification.");

        // The identification object id is derived from the device id with the short id swapped.
        // Failures report this derived id, not deviceId.
        final ForumId identificationId = deviceId.cloneWithNewShortId("42e");
        final ReadRequest readRequest = new ReadRequest(identificationId, null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(this::getZigbeeGreenPowerIdentificationFromForum)
                .onSuccess(promise::complete)
                .onFailure(error -> promise.fail(buildReadException(identificationId, ZigbeeForumService.class, error)));

        return promise.future();
    }

    /**
     * Both fields end up as strings. A numeric pan_id of 12 becomes "12", and an absent element
     * becomes null.
     */
    private ZigbeeGreenPowerIdentification getZigbeeGreenPowerIdentificationFromForum(final ResponseWithObject response) {
        final ZigbeeGreenPowerIdentification identification = new ZigbeeGreenPowerIdentification();

        // The (Object) cast selects String.valueOf(Object), which turns null into the text "null".
        // That text is then mapped back to null, so a stored literal string "null" also becomes
        // null.
        final String panId = String.valueOf((Object) response.getElementValue("pan_id"));
        identification.panId = panId.equals("null") ? null : panId;

        final String sourceId = String.valueOf((Object) response.getElementValue("source_id"));
        identification.sourceId = sourceId.equals("null") ? null : sourceId;

        log.debug("Read zigBee green power device identification return {0}.", identification);

        return identification;
    }

    /**
     * Works like the green power read, but derives the id with short id 44a and maps four
     * identification fields.
     */
    public Future<ZigbeeProIdentification> getZigbeeProIdentification(final ForumId deviceId, final ForumOptions forumOptions) {
        final Promise<ZigbeeProIdentification> promise = Promise.promise();

        log.debug("Read zigbee pro device identification.");

        final ForumId identificationId = deviceId.cloneWithNewShortId("44a");
        final ReadRequest readRequest = new ReadRequest(identificationId, null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(this::getZigbeeProIdentificationFromForum)
                .onSuccess(promise::complete)
                .onFailure(error -> promise.fail(buildReadException(identificationId, ZigbeeForumService.class, error)));

        return promise.future();
    }

    /**
     * Each of the four elements is converted to its string form, with null or "null" becoming
     * null, as in the green power mapping.
     */
    private ZigbeeProIdentification getZigbeeProIdentificationFromForum(final ResponseWithObject response) {
        final ZigbeeProIdentification identification = new ZigbeeProIdentification();

        final String panId = String.valueOf((Object) response.getElementValue("pan_id"));
        identification.panId = panId.equals("null") ? null : panId;

        final String extendedPanId = String.valueOf((Object) response.getElementValue("extended_pan_id"));
        identification.extendedPanId = extendedPanId.equals("null") ? null : extendedPanId;

        final String ieeeAddress = String.valueOf((Object) response.getElementValue("ieee_address"));
        identification.ieeeAddress = ieeeAddress.equals("null") ? null : ieeeAddress;

        final String networkAddress = String.valueOf((Object) response.getElementValue("ntwk_address"));
        identification.ntwkAddress = networkAddress.equals("null") ? null : networkAddress;

        log.debug("Read zigbee pro device identification return {0}.", identification);

        return identification;
    }

    /**
     * Derives the identification id with short id 42a. Failures report that derived id.
     */
    public Future<ZigbeeAdvancedGreenPowerIdentification> getZigbeeAdvancedGreenPowerIdentification(final ForumId deviceId, final ForumOptions forumOptions) {
        final Promise<ZigbeeAdvancedGreenPowerIdentification> promise = Promise.promise();

        log.debug("Read zigbee advanced green power identification.");

        final ForumId identificationId = deviceId.cloneWithNewShortId("42a");
        final ReadRequest readRequest = new ReadRequest(identificationId, null, IN_OUT_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .map(this::getZigbeeAdvancedGreenPowerIdentificationFromForum)
                .onSuccess(promise::complete)
                .onFailure(error -> promise.fail(buildReadException(identificationId, ZigbeeForumService.class, error)));

        return promise.future();
    }

    /**
     * Maps pan_id and ieee_address to strings using the same null handling as the other
     * identification mappings.
     */
    private ZigbeeAdvancedGreenPowerIdentification getZigbeeAdvancedGreenPowerIdentificationFromForum(final ResponseWithObject response) {
        final ZigbeeAdvancedGreenPowerIdentification identification = new ZigbeeAdvancedGreenPowerIdentification();

        final String panId = String.valueOf((Object) response.getElementValue("pan_id"));
        identification.panId = panId.equals("null") ? null : panId;

        final String ieeeAddress = String.valueOf((Object) response.getElementValue("ieee_address"));
        identification.ieeeAddress = ieeeAddress.equals("null") ? null : ieeeAddress;

        log.debug("Read zigbee advanced green power identification return {0}.", identification);

        return identification;
    }

    @Override
    public Future<List<RejectedDevice>> getRejectedDevices(ForumOptions forumOptions) {
        // Always an empty list for the zigbee network.
        return Future.succeededFuture(Collections.emptyList());
    }


    /**
     * Builds rejected-device entries from the "elements" array of the response attributes. Each
     * entry must be a JsonObject with device_address.value as a number and rejection_reason.value
     * as a string. A missing array yields an empty list, while an entry lacking either object
     * throws NullPointerException inside the stream.
     */
    private List<RejectedDevice> extractRejectedDevices(ResponseWithObject readResponse) {
        final List<RejectedDevice> rejectedDevices = new ArrayList<>();

        final JsonArray jsonArray = readResponse.getAttributes().getJsonArray("elements");

        if (jsonArray != null) {
            rejectedDevices.addAll(
                    jsonArray
                            .stream()
                            .map((each) -> {
                                final JsonObject eachRejectedDevice = (JsonObject) each;

                                // The number is turned into decimal text first, because
                                // buildHexString(String, ...) parses decimal through BigInteger.
                                String address = String.valueOf(eachRejectedDevice.getJsonObject("device_address").getNumber("value"));
                                // The address is always formatted with the pro-device 16-digit
                                // width, so 255 becomes "0x00000000000000ff". If no hex string
                                // results, the decimal text is kept.
                                address = buildHexString(address, "ZigBee.ProDevice.Function").orElse(address);

                                final String reason = (String) (eachRejectedDevice.getJsonObject("rejection_reason").getValue("value"));

                                return new RejectedDevice(address, reason);

                            })
                            .collect(Collectors.toList()));
        }

        log.debug("Read zigbee rejected device list return {0}.", rejectedDevices);

        return rejectedDevices;
    }

    /**
     * Returns true only for a non-null id whose short id is one of these four values. A null id
     * returns false without calling getShortId.
     */
    public static boolean isZigbeeFunctionId(final ForumId forumId) {
        return forumId != null
                && ("416".equals(forumId.getShortId())
                || "41c".equals(forumId.getShortId())
                || "424".equals(forumId.getShortId())
                || "419".equals(forumId.getShortId()));
    }

    /**
     * Writes "Enabled" as the value of the activation-mode object that
     * getZigbeeCoordinatorActivationMode reads. The future carries no result, only completion or a
     * wrapped write error.
     */
    public Future<Void> enabledActivationMode(final ForumOptions forumOptions) {
        final Promise<Void> promise = Promise.promise();

        log.debug("Write enabled activation mode.");

        final WriteRequest writeRequest =
                new WriteRequest("zigbee:42b", new JsonObject().put("value", "Enabled"), forumOptions);

        forumRepository.writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException("zigbee:42b", UPDATE, error)));

        return promise.future();
    }

    /**
     * Mirrors enabledActivationMode but writes "Disabled" to the same object id.
     */
    public Future<Void> disabledActivationMode(final ForumOptions forumOptions) {
        final Promise<Void> promise = Promise.promise();

        log.debug("Write disabled activation mode.");

        final WriteRequest writeRequest =
                new WriteRequest("zigbee:42b", new JsonObject().put("value", "Disabled"), forumOptions);

        forumRepository.writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException("zigbee:42b", UPDATE, error)));

        return promise.future();
    }

    /**
     * Sends channel_mode and trans_power as the parameters of a single write.
     */
    public Future<Void> openNetwork(final String channelMode, final String transmissionPower, final ForumOptions forumOptions) {
        final Promise<Void> promise = Promise.promise();

        log.debug("Write on zigbee device network open service.");

        // Null or blank arguments fall back to "Auto" and "LowLevel", so "  " becomes "Auto".
        // Non-blank values are sent untrimmed, so " Manual " is sent with its spaces.
        final String channelModeParam = (channelMode == null || channelMode.trim().isEmpty()) ? "Auto" : channelMode;
        final String transmissionPowerParam = (transmissionPower == null || transmissionPower.trim().isEmpty()) ? "LowLevel" : transmissionPower;
        final JsonObject parameters = new JsonObject();
        parameters.put("channel_mode", channelModeParam);
        parameters.put("trans_power", transmissionPowerParam);

        final WriteRequest writeRequest =
                new WriteRequest("zigbee:43c", new JsonObject().put("parameters", parameters), forumOptions);

        forumRepository
                .writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException("zigbee:43c", UPDATE, error)));

        return promise.future();
    }

    /**
     * The device id and the forced-removal flag go in the parameters. The error message names the
     * device id so that failed deletions can be told apart.
     */
    public Future<Void> deleteZigBeeDevice(final ForumId deviceId, final boolean isForceDelete, final ForumOptions forumOptions) {
        final Promise<Void> promise = Promise.promise();

        try {
            // The request is built inside the try block, so a null deviceId causes a
            // NullPointerException that fails the returned future rather than propagating to the
            // caller.
            final WriteRequest request =
                    new WriteRequest(
                            "zigbee:43f",
                            new JsonObject().put("parameters", new JsonObject()
                                    .put("device_id", deviceId.toString())
                                    .put("forced_removal", isForceDelete)
                            ), forumOptions);

            // compose runs the write only after validateShortId succeeds with short id "81". If
            // validation fails, no write is sent and its error is wrapped as a write failure.
            validateShortId(deviceId, "81", String.class)
                    .compose(validatedId -> forumRepository.writeObject(request))
                    .onSuccess(ignore -> promise.complete())
                    .onFailure(error -> promise
                            .fail(buildWriteException("zigbee:43f", "delete device ID=" + deviceId, error)));
        }
        catch (final Exception e) {
            promise.fail(e);
        }

        return promise.future();
    }

    @Override
    public Future<Void> stopDiscovery(final ForumOptions forumOptions) {
        final Promise<Void> promise = Promise.promise();

        log.debug("Write stop zigbee scanner service.");

        final JsonObject parameters = new JsonObject();
        parameters.put("action", "Stop");

        final WriteRequest writeRequest =
                new WriteRequest("zigbee:445", new JsonObject().put("parameters", parameters), forumOptions);

        forumRepository
                .writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException("zigbee:445", UPDATE, error)));

        return promise.future();
    }

    public Future<Void> writeChannelSet(final JsonObject parameters, final ForumOptions forumOptions) {
        // Empty parameters succeed without a write. A null argument throws NullPointerException
        // here rather than failing the future.
        if (parameters.isEmpty()) {
            return Future.succeededFuture();
        }

        final Promise<Void> promise = Promise.promise();

        log.debug("Write on zigbee network channel set. Parameters:{0}", parameters);

        // The caller's parameters are forwarded unchanged under "parameters". This method does not
        // validate the keys.
        final WriteRequest writeRequest =
                new WriteRequest("zigbee:432", new JsonObject().put("parameters", parameters), forumOptions);

        forumRepository.writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException("zigbee:432", "update channel_mode/channel", error)));

        return promise.future();
    }

    public Future<Void> writeTransmissionPower(final String value, final ForumOptions forumOptions) {
        // A null value succeeds at once and sends nothing, so callers can pass through optional
        // settings.
        if (value == null) {
            return Future.succeededFuture();
        }

        final Promise<Void> promise = Promise.promise();

        log.debug("Write {0} on transmission power.", value);

        // Unlike writeAntennaSelection and writeDutyCycle, which set a "value", this write sends
        // trans_power inside "parameters".
        final WriteRequest writeRequest =
                new WriteRequest("zigbee:442", new JsonObject().put("parameters", new JsonObject().put("trans_power",value)), forumOptions);

        forumRepository.writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException("zigbee:442", "updated", error)));

        return promise.future();
    }

    public Future<Void> writeAntennaSelection(final String value, final ForumOptions forumOptions) {
        // A null value means no change: the future succeeds with no write.
        if (value == null) {
            return Future.succeededFuture();
        }

        final Promise<Void> promise = Promise.promise();

        log.debug("Write {0} on zigbee coordinator antenna selection.", value);

        // Writes to the same object id that readAntennaSelection reads, so a later read should
        // reflect this value.
        final WriteRequest writeRequest =
                new WriteRequest("zigbee:5db", new JsonObject().put("value",value), forumOptions);

        forumRepository.writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException("zigbee:5db", "update antenna selection", error)));

        return promise.future();
    }

    public Future<Void> writeDutyCycle(final String dutyCycleId, final Integer value, final ForumOptions forumOptions) {
        // A null value skips the write and returns a succeeded future.
        if (value == null) {
            return Future.succeededFuture();
        }

        final Promise<Void> promise = Promise.promise();

        log.debug("Write {0} on duty cycle. (id: {1})", value, dutyCycleId);

        // The Integer is stored as a JSON number under "value" on the caller-chosen duty-cycle
        // object.
        final WriteRequest writeRequest =
                new WriteRequest(dutyCycleId, new JsonObject().put("value",value), forumOptions);

        forumRepository.writeObject(writeRequest)
                .onSuccess(updated -> promise.complete())
                .onFailure(
                        error ->
                                promise.fail(buildWriteException(dutyCycleId, "update duty cycle", error)));

        return promise.future();
    }

}
