/*
 * Exposes the serial Modbus master held in the forum repository as typed asynchronous calls. The
 * reads cover master settings, the master function's links, discovery progress, per-slave
 * settings, connection status, the client activation mode and rejected devices. The writes and
 * service calls cover settings, activation mode, slave settings, starting and stopping discovery,
 * and deleting a device. Each method builds a read, write or service request against fixed object
 * ids. It then maps the response into a model or a plain completion and routes failures to the
 * inherited helpers tryToRecover, forceFailure or buildReadException. The class keeps no mutable
 * state of its own beyond these constants.
 */
package com.se.gxl.forum.service.modbus.serial;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialConnection;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialMasterDiscoveryInformation;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialMasterSettings;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialSlaveSettings;
import com.se.gxl.forum.service.modbus.tcp.service.RejectedDevices;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.scanner.model.RejectedDevice;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ModbusSerialService extends GenericForumService implements RejectedDevices {

    private static final Logger LOG = LoggerFactory.getLogger(ModbusSerialService.class);

    /**
     * Same object that readModbusSerialMasterDiscoveryInformation reads, so the id returned by
     * startDiscovery points at the discovery progress data.
     */
    private static final ForumId SCANNER_ID = new ForumId("modbus:31b");
    /**
     * The network object whose elements getModbusSerialMasterSettings reads and
     * writeModbusSerialMasterSettings writes.
     */
    private static final ForumId NETWORK_ID = new ForumId("modbus:323");
    /**
     * Returned unchanged by getConnectionId; getModbusSerialConnection addresses connections
     * through the device id it is given instead.
     */
    private static final ForumId CONNECTION_ID = new ForumId("unknown");

    /**
     * Inclusive slave address bounds, 1 to 254, handed to callers through getMinAddress and
     * getMaxAddress.
     */
    private static final int MIN_ADDRESS = 1;
    private static final int MAX_ADDRESS = 254;

    public ModbusSerialService(final ForumService forumRepository) {
        super(forumRepository);
    }

    public ForumId getScannerId() {
        return SCANNER_ID;
    }

    @Override
    public ForumId getNetworkId() {
        return NETWORK_ID;
    }

    public ForumId getConnectionId() {
        return CONNECTION_ID;
    }

    public int getMinAddress() {
        return MIN_ADDRESS;
    }

    public int getMaxAddress() {
        return MAX_ADDRESS;
    }

    public Future<ModbusSerialMasterSettings> getModbusSerialMasterSettings(final ForumOptions options) {
        LOG.debug("Read modbus serial master settings.");
        // The network object is read without relations and its elements are copied field by field
        // into the model; errors go to tryToRecover with the object id.
        return this.forumRepository.readObject(new ReadRequest("modbus:323", null, Relation.NONE_RELATION, options)).map(readResponse -> {
            ModbusSerialMasterSettings settings = new ModbusSerialMasterSettings();
            settings.timeout = readResponse.getElementValue("timeout");
            settings.linPol = readResponse.getElementValue("lin_pol");
            settings.linTermRes = readResponse.getElementValue("lin_term_res");
            settings.baudRate = readResponse.getElementValue("baud_rate");
            settings.framesDelay = readResponse.getElementValue("frames_delay");
            settings.nbBits = readResponse.getElementValue("nb_bits");
            settings.nbStopBits = readResponse.getElementValue("nb_stop_bits");
            settings.parity = readResponse.getElementValue("parity");
            settings.silentInterval = readResponse.getElementValue("silent_interval");
            settings.transmissionMode = readResponse.getElementValue("transmission_mode");
            return settings;
        }).recover(throwable -> tryToRecover(throwable, "modbus:323"));
    }

    public Future<List<ForumId>> readModbusSerialMasterFunction(final ForumOptions options) {
        LOG.debug("Read modbus serial master function.");
        // The IN_OUT relation request makes the response carry relations, and only the incoming
        // "is_linked_to" ids are returned; any failure is rewrapped by buildReadException into a
        // failed future.
        return this.forumRepository.readObject(
                new ReadRequest("modbus:31f", null, Relation.IN_OUT_RELATION, options))
                .map(response -> response.getInRelation("is_linked_to"))
                .recover(throwable -> Future.failedFuture(buildReadException("modbus:31f",
                        ModbusSerialService.class, throwable)));
    }

    public Future<ModbusSerialMasterDiscoveryInformation> readModbusSerialMasterDiscoveryInformation(final ForumOptions options) {
        LOG.debug("Read modbus serial master discovery information.");
        return this.forumRepository.readObject(new ReadRequest("modbus:31b", null, Relation.NONE_RELATION, options)).map(response -> {
            ModbusSerialMasterDiscoveryInformation information = new ModbusSerialMasterDiscoveryInformation();

            // The identifiers field is set only when the array is present, so otherwise it keeps
            // the model's default. Each entry must be a string, since the list is read as strings
            // and passed to the ForumId constructor.
            final JsonArray discoveredListAsArray = response.getElementValue("discovered_device_identifiers");
            if (discoveredListAsArray != null) {
                final List<String> discoveredListAsList = discoveredListAsArray.getList();
                information.discoveredDeviceIdentifiers = discoveredListAsList.stream().map(ForumId::new).collect(Collectors.toList());
            }

            information.discoveryStatus = response.getElementValue("discovery_status");
            information.nbDeviceDiscovered = response.getElementValue("nb_device_discovered");
            return information;
        }).recover(throwable -> forceFailure(throwable, "modbus:31b"));
    }

    public Future<ModbusSerialSlaveSettings> readModbusSerialSlaveSettings(final ForumId id, final ForumOptions options) {
        // The read targets a clone of the given id with short id 32c, and that same target id is
        // handed to tryToRecover on failure.
        final ForumId targetId = id.cloneWithNewShortId("32c");
        LOG.debug("Read modbus serial settings from {0}.", targetId);
        return this.forumRepository.readObject(new ReadRequest(targetId, null, Relation.OUT_RELATION, options)).map(readResponse -> {
            ModbusSerialSlaveSettings settings = new ModbusSerialSlaveSettings();
            settings.slaveId = readResponse.getElementValue("slave_id");
            settings.localId = readResponse.getElementValue("local_id");
            return settings;
        }).recover(throwable -> tryToRecover(throwable, targetId));
    }

    public Future<ModbusSerialConnection> getModbusSerialConnection(final ForumId id, final ForumOptions options) {
        // Same pattern with short id 310, and only the "status" element is copied into the model.
        final ForumId targetId = id.cloneWithNewShortId("310");
        LOG.debug("Read modbus serial connection from {0}.", targetId);
        return this.forumRepository.readObject(new ReadRequest(targetId, null, Relation.NONE_RELATION, options)).map(readResponse -> {
            ModbusSerialConnection connection = new ModbusSerialConnection();
            connection.connectionStatus = readResponse.getElementValue("status");
            return connection;
        }).recover(throwable -> tryToRecover(throwable, targetId));
    }

    public Future<ForumElement<String>> getModbusSerialMasterActivationMode(final ForumOptions options) {
        LOG.debug("Read modbus activation mode.");
        return this.forumRepository.readObject(new ReadRequest("modbus:318", null, Relation.IN_OUT_RELATION, options)).map(readResponse -> {
            final ForumElement<String> element = new ForumElement<>();

            // The activation mode is taken from the object's attributes, not its element values; a
            // missing "enum" attribute becomes an empty list, so valuesEnum is never null.
            final JsonArray array = readResponse.getAttribute("enum");
            element.valuesEnum = Optional.ofNullable(array).map(JsonArray::getList).orElseGet(Collections::emptyList);
            element.locked = readResponse.getAttribute("locked");
            element.mode = readResponse.getAttribute("mode");
            element.name = readResponse.getAttribute("name");
            element.value = readResponse.getAttribute("value");

            LOG.debug("Read modbus activation mode return {0}.", element);

            return element;
        }).recover(throwable -> Future.failedFuture(buildReadException("modbus:318",
                ModbusSerialService.class, throwable)));
    }

    @Override
    public Future<List<RejectedDevice>> getRejectedDevices(final ForumOptions options) {
        LOG.debug("Read modbus serial master discovery serial rejected devices.");
        // Entries are parsed by extractRejectedDevices inside map, so a malformed entry fails the
        // future and then also passes through tryToRecover.
        return this.forumRepository.readObject(new ReadRequest("modbus:783", null, Relation.NONE_RELATION, options))
                .map(this::extractRejectedDevices)
                .recover(throwable -> tryToRecover(throwable, "modbus:783"));
    }

    private List<RejectedDevice> extractRejectedDevices(final ResponseWithObject response) {
        List<RejectedDevice> rejectedDevices = new ArrayList<>();
        final JsonObject attributes = response.getAttributes();
        // A missing "elements" array yields an empty list. Otherwise every entry must be a
        // JsonObject holding "slave_id" and "rejection_reason" objects, or the cast or lookup
        // throws.
        final JsonArray devices = attributes.getJsonArray("elements");
        if (devices != null) {
            rejectedDevices.addAll(devices.stream().map(object -> {
                final JsonObject device = (JsonObject) object;
                // The numeric slave id becomes the address string, so a value of 17 gives "17",
                // and an absent value gives the string "null".
                final String address = String.valueOf(device.getJsonObject("slave_id").getNumber("value"));
                final String reason = device.getJsonObject("rejection_reason").getString("value");
                return new RejectedDevice(address, reason);
            }).collect(Collectors.toList()));
        }
        LOG.debug("Read modbus serial master discovery serial rejected devices return {0}.", rejectedDevices);
        return rejectedDevices;
    }

    public Future<ForumId> startDiscovery(final Set<Integer> decimalWhiteList, final ForumOptions options) {
        LOG.debug("Invoke start modbus scanner service.");
        // The set is copied into a list in its iteration order and sent as "whitelist", and a null
        // set makes the ArrayList constructor throw NullPointerException. On success the scanner
        // id is returned in place of the service result.
        return this.forumRepository.invokeService(new ServiceRequest("modbus:325", new JsonObject()
                .put("whitelist", new ArrayList<>(decimalWhiteList)), options)).map(invoked -> getScannerId())
                .recover(throwable -> forceFailure(throwable, "whitelist"));
    }

    @Override
    public Future<Void> stopDiscovery(final ForumOptions options) {
        LOG.debug("Invoke stop modbus scanner service.");
        // The service result is discarded; only success or failure is passed on.
        return this.forumRepository.invokeService(new ServiceRequest("modbus:326", new JsonObject(), options))
                .<Void>compose(invoked -> Future.succeededFuture())
                .recover(throwable -> forceFailure(throwable, "modbus:326"));
    }

    public Future<Void> writeModbusSerialMasterSettings(final ModbusSerialMasterSettings newSettings, final ForumOptions options) {
        // Null settings count as nothing to do, and the call succeeds without sending any request.
        if (newSettings == null) {
            LOG.warn("Aborting update of modbus serial master settings : Settings are null.");
            return Future.succeededFuture();
        }

        // Only non-null fields are sent, each wrapped as {"value": x}; with only baudRate set to
        // 19200, the body is {"elements":{"baud_rate":{"value":19200}}}. nb_bits and
        // transmission_mode, which getModbusSerialMasterSettings reads, are never sent, and if
        // every field is null an empty elements object is still written.
        JsonObject modbusSettingsObj = new JsonObject();
        if (newSettings.timeout != null) {
            modbusSettingsObj.put("timeout", new JsonObject().put("value", newSettings.timeout));
        }
        if (newSettings.linPol != null) {
            modbusSettingsObj.put("lin_pol", new JsonObject().put("value", newSettings.linPol));
        }
        if (newSettings.linTermRes != null) {
            modbusSettingsObj.put("lin_term_res", new JsonObject().put("value", newSettings.linTermRes));
        }
        if (newSettings.baudRate != null) {
            modbusSettingsObj.put("baud_rate", new JsonObject().put("value", newSettings.baudRate));
        }
        if (newSettings.parity != null) {
            modbusSettingsObj.put("parity", new JsonObject().put("value", newSettings.parity));
        }
        if (newSettings.nbStopBits != null) {
            modbusSettingsObj.put("nb_stop_bits", new JsonObject().put("value", newSettings.nbStopBits));
        }
        if (newSettings.framesDelay != null) {
            modbusSettingsObj.put("frames_delay", new JsonObject().put("value", newSettings.framesDelay));
        }
        if (newSettings.silentInterval != null) {
            modbusSettingsObj.put("silent_interval", new JsonObject().put("value", newSettings.silentInterval));
        }

        return this.forumRepository.writeObject(new WriteRequest("modbus:323", new JsonObject().put("elements", modbusSettingsObj), options))
                .<Void>compose(updated -> Future.succeededFuture())
                .recover(throwable -> tryToRecover(throwable, "modbus:323"));
    }

    public Future<Void> writeModbusClientActivationMode(final String value, final ForumOptions options) {
        if (value == null) {
            LOG.warn("Aborting update of modbus client activation mode : Value is null.");
            return Future.succeededFuture();
        }
        LOG.debug("Write enabled on modbus activation mode.");
        // Unlike the settings write, the value sits at the top level of the body rather than under
        // "elements", and failures go to forceFailure.
        return this.forumRepository.writeObject(new WriteRequest("modbus:318", new JsonObject().put("value", value), options))
                .<Void>compose(updated -> Future.succeededFuture())
                .recover(throwable -> forceFailure(throwable, "modbus:318"));
    }

    public Future<Void> deleteModbusDevice(final ForumId deviceId, final ForumOptions options) {
        LOG.debug("Invoke delete modbus device {0}.", deviceId);
        // Here forum_id sits at the top level of the body, unlike the "parameters" nesting in
        // ModbusForumService. With no recover step, any failure reaches the caller unchanged.
        return this.forumRepository.invokeService(
                new ServiceRequest("modbus:30d", new JsonObject().put("forum_id", deviceId.toString()), options))
                .compose(invoked -> Future.succeededFuture());
    }

    public Future<Void> updateSlaveSettings(final ForumId nodeId, final JsonObject elements, final ForumOptions options) {
        LOG.debug("Write {0} on modbus serial slave settings.", elements);
        // The caller's elements are written as given to nodeId itself, without the short-id
        // cloning that the slave reads use.
        return this.forumRepository.writeObject(new WriteRequest(nodeId, new JsonObject().put("elements", elements), options))
                .<Void>compose(updated -> Future.succeededFuture())
                .recover(throwable -> tryToRecover(throwable, nodeId.toString()));
    }
}
