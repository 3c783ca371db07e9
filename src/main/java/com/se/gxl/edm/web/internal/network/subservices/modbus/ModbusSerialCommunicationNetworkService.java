/*
 * Presents the Modbus serial master as one network. Every Forum read and write goes through a
 * ModbusSerialService built from the given ForumService. Reading the network joins the master
 * activation mode with the master settings into a CommunicationNetwork. An update first checks
 * that the activation mode can be read, then writes the activation mode and the serial settings
 * concurrently and waits for both. Linked devices come from the master function's device ids
 * through the inherited getDevices and getLinkedDevices helpers, and each device's address is its
 * slave id. The listing holds one entry when master settings are present and is empty otherwise.
 */
package com.se.gxl.edm.web.internal.network.subservices.modbus;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.edm.web.internal.network.models.ModbusSerialNetworkSettings;
import com.se.gxl.edm.web.internal.network.subservices.NetworkService;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialMasterSettings;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network service for the Modbus serial network.
 */
public class ModbusSerialCommunicationNetworkService extends NetworkService
{
    /**
     * Forum downstream modbus serial service
     */
    private final ModbusSerialService modbusForumService;

    /**
     * The serial service is created once here and owned by this instance; its network id and
     * scanner id feed id matching, getNetworkById and the listing.
     */
    public ModbusSerialCommunicationNetworkService(ForumService consumerHelper) {
        this.modbusForumService = new ModbusSerialService(consumerHelper);
    }

    /**
     * Check if this service can manage these network ids
     */
    @Override
    public boolean canHandleNetworkId(ForumId networkId)
    {
        // Matched with equals against the serial service's network id, so only that one id is
        // accepted.
        return this.modbusForumService.getNetworkId().equals(networkId);
    }

    @Override
    public Future<LinkedDevices> getNetworkDevices(ForumId ignore, EdmOptions options) {
        // The network id argument is not used, since devices always come from the serial master
        // function; any failure in the chain, including one from getLinkedDevices, is converted by
        // EdmException.fromForumException.
        return this.modbusForumService.readModbusSerialMasterFunction(options)
            .map(this::getDevices)
            .compose(deviceIds -> getLinkedDevices(deviceIds, options))
            .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }

    @Override
    public Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId deviceId, EdmOptions options) {
        // A null slave-settings result becomes a null LinkedDeviceInformation rather than a
        // failure, and a failed read passes through unconverted, unlike getNetworkDevices.
        return this.modbusForumService.readModbusSerialSlaveSettings(deviceId, options)
            .map(modbusSerialSlaveSettings -> modbusSerialSlaveSettings != null ?
                new LinkedDeviceInformation(deviceId, modbusSerialSlaveSettings.slaveId.toString()) : null);
    }

    /**
     * Update the network
     */
    @Override
    public Future<Void> updateNetwork(CommunicationNetwork newNetwork, EdmOptions options)
    {
        // Get modbus activation mode
        return this.modbusForumService.getModbusSerialMasterActivationMode(options)
            .recover(fail -> Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())))
            .compose(mode -> {
                // Write new activation mode and settings
                Future<Void> updateActivationFuture = updateModbusActivationMode(newNetwork.isEnabled, options);
                // Reaching here means the activation mode read succeeded, because a failed read
                // was already replaced by a 404; its value is unused and the read only gates the
                // writes. Both writes start before anything waits, so they run concurrently.
                Future<Void> updateModbusSettingsFuture = updateModbusSettings(newNetwork, options);
                // join waits for both futures to finish and fails if either failed, so a failed
                // activation write does not stop the settings write; on success the joined result
                // is dropped for a plain Void.
                return CompositeFuture.join(updateActivationFuture, updateModbusSettingsFuture).compose(updated -> Future.succeededFuture());
            });
    }

    /**
     * Get network information
     */
    @Override
    public Future<CommunicationNetwork> getNetworkById(ForumId networkId, EdmOptions options)
    {
        // Checked before any Forum read, so with downstream Modbus unavailable the call fails at
        // once with 404 whatever id is passed.
        if (!IOTBPropertiesReader.isDownstreamModbusAvailable()) {
            return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "Feature not available"));
        }
        // Activation mode and master settings are read concurrently; if either read fails the
        // joined future fails and no network is built.
        Future<ForumElement<String>> activationModeFuture = this.modbusForumService.getModbusSerialMasterActivationMode(options);
        Future<ModbusSerialMasterSettings> modbusSerialMasterSettingsFuture = this.modbusForumService.getModbusSerialMasterSettings(options);
        return CompositeFuture.join(activationModeFuture, modbusSerialMasterSettingsFuture)
            .map(joined -> {
                // Results are taken from the original futures because this map only runs after
                // both have succeeded.
                ModbusSerialMasterSettings settings = modbusSerialMasterSettingsFuture.result();
                CommunicationNetwork communicationNetwork = new CommunicationNetwork(this.modbusForumService.getNetworkId());
                // Serial networks use the high time-to-live constant for the network and its
                // links, whereas the TCP service uses the low one.
                communicationNetwork.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
                communicationNetwork.linksTimeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
                communicationNetwork.type = getNetworkType();
                communicationNetwork.healthState = "NOMINAL";
                // Only the exact string "Enabled" counts as enabled; any other value, null
                // included, gives false.
                communicationNetwork.isEnabled = "Enabled".equals(activationModeFuture.result().value);
                communicationNetwork.scannersIdsList = new ArrayList<>();
                communicationNetwork.scannersIdsList.add(this.modbusForumService.getScannerId());
                communicationNetwork.modbusSerial = new ModbusSerialNetworkSettings();
                communicationNetwork.modbusSerial.baudRate = settings.baudRate;
                // Parity is turned from the Forum value into the EDM one; updateModbusSettings
                // applies the reverse mapping.
                communicationNetwork.modbusSerial.parity = EdmToForumHelper.getEdmModbusParityByForumValue(settings.parity);
                communicationNetwork.modbusSerial.numberOfStopBits = settings.nbStopBits;
                communicationNetwork.modbusSerial.frameDelay = settings.framesDelay;
                communicationNetwork.modbusSerial.silentInterval = settings.silentInterval;

                return communicationNetwork;
            });
    }

    /**
     * Get network ids
     */
    @Override
    public Future<List<CommunicationNetwork>> getNetworkIds(EdmOptions options)
    {
        // A null settings result gives an empty list, and recover also turns a failed read into an
        // empty list, so a read problem does not fail the listing.
        return this.modbusForumService.getModbusSerialMasterSettings(options)
            .map(this::buildCommunicationNetworks)
            // Return an empty list in case of readException
            .recover(throwable -> Future.succeededFuture(Collections.emptyList()));
    }

    /**
     * Listed entries carry only the network id and type; the full details come from
     * getNetworkById.
     */
    private List<CommunicationNetwork> buildCommunicationNetworks(ModbusSerialMasterSettings connection) {
        return connection != null ? Collections.singletonList(new CommunicationNetwork(this.modbusForumService.getNetworkId(), getNetworkType())) :
            Collections.emptyList();
    }

    @Override
    public String getNetworkType() {
        // This string is stamped on every network this service builds, both in getNetworkById and
        // in the listing.
        return "MODBUS_SL";
    }

    /**
     * Write activation mode if provided
     */
    private Future<Void> updateModbusActivationMode(Boolean isEnabled, EdmOptions options) {
        // The promise lets the method either relay the write's outcome or complete at once when
        // isEnabled is null, meaning no change was asked for.
        Promise<Void> promise = Promise.promise();
        // Write new activation mode if provided
        if(isEnabled != null) {
            // Boolean.TRUE.equals avoids unboxing; true writes "Enabled" and false writes
            // "Disabled", the same literal getNetworkById compares against.
            if(Boolean.TRUE.equals(isEnabled)) {
                this.modbusForumService.writeModbusClientActivationMode("Enabled", options)
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
            } else {
                this.modbusForumService.writeModbusClientActivationMode("Disabled", options)
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
            }
        } else {
            promise.complete();
        }
        return promise.future();
    }

    /**
     * Write modbus settings if provided
     */
    private Future<Void> updateModbusSettings(CommunicationNetwork newNetwork, EdmOptions options) {
        // A null modbusSerial block leaves the master settings untouched and completes the promise
        // at once.
        Promise<Void> promise = Promise.promise();
        // Write modbus settings if provided
        if(newNetwork.modbusSerial != null) {
            // A fresh settings object is filled from the request alone, without reading the
            // current values, so the write gets exactly the five requested fields.
            ModbusSerialMasterSettings settings = new ModbusSerialMasterSettings();
            settings.baudRate = newNetwork.modbusSerial.baudRate;
            // The EDM parity value is mapped back to the Forum value, the reverse of
            // getNetworkById.
            settings.parity = EdmToForumHelper.getForumModbusParityByEdmValue(newNetwork.modbusSerial.parity);
            settings.nbStopBits = newNetwork.modbusSerial.numberOfStopBits;
            settings.framesDelay = newNetwork.modbusSerial.frameDelay;
            settings.silentInterval = newNetwork.modbusSerial.silentInterval;
            this.modbusForumService.writeModbusSerialMasterSettings(settings, options)
                .onSuccess(promise::complete)
                .onFailure(promise::fail);
        } else {
            promise.complete();
        }
        return promise.future();
    }
}
