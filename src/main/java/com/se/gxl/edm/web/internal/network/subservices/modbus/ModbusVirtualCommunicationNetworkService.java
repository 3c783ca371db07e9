/*
 * Presents one Modbus virtual network whose device list merges three sources: the virtual server
 * function, the TCP client function and the serial master function. Each source is read and
 * resolved to LinkedDeviceInformation, and on failure it falls back to an empty list. The three
 * results are then joined and concatenated in that order. Network details and the listing are
 * built locally without any Forum read, and updates are refused. A single-device lookup through
 * getLinkedDeviceInformation consults only the virtual service.
 */
package com.se.gxl.edm.web.internal.network.subservices.modbus;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.edm.web.internal.network.subservices.NetworkService;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
import com.se.gxl.forum.service.modbus.tcp.models.server.ModbusTcpServerSettings;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpClientService;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpServerService;
import com.se.gxl.forum.service.modbus.virtual.ModbusVirtualService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Network service for the Modbus virtual network.
 */
public class ModbusVirtualCommunicationNetworkService extends NetworkService {
    /**
     * Used only for the debug output of getNetworkIds.
     */
    private static final Logger log = LoggerFactory.getLogger(ModbusVirtualCommunicationNetworkService.class);
    /**
     * Forum downstream modbus zigbee driver.
     */
    private final ModbusVirtualService modbusVirtualService;

    private final ModbusTcpClientService modbusTcpClientService;

    private final ModbusTcpServerService modbusTcpServerService;

    private final ModbusSerialService modbusSerialService;

    /**
     * All four services share one ForumService; only the virtual service supplies the network id,
     * while the other three feed device discovery.
     */
    public ModbusVirtualCommunicationNetworkService(ForumService consumerHelper) {
        this.modbusVirtualService = new ModbusVirtualService(consumerHelper);
        this.modbusTcpClientService = new ModbusTcpClientService(consumerHelper);
        this.modbusTcpServerService = new ModbusTcpServerService(consumerHelper);
        this.modbusSerialService = new ModbusSerialService(consumerHelper);
    }

    /**
     * Check if this service can manage these network ids.
     */
    @Override
    public boolean canHandleNetworkId(ForumId networkId){
        // Matched with equals against the virtual service's network id alone, even though devices
        // are also gathered from the TCP and serial services.
        return this.modbusVirtualService.getNetworkId().equals(networkId);
    }

    @Override
    public Future<LinkedDevices> getNetworkDevices(ForumId ignore, EdmOptions options) {
        // We fetch linked devices from Modbus zigbee, Modbus TCP and Modbus Serial downstream services even-though the provided
        // network id is for Modbus Virtual.
        Future<LinkedDevices> localModbusZigbeeDevicesFuture = this.modbusVirtualService.readModbusVirtualServerFunction(options)
                .compose(deviceIds -> getLinkedDevices(deviceIds.orElseGet(Collections::emptyList), options))
                .recover(throwable -> Future.succeededFuture(new LinkedDevices(Collections.emptyList())));
        // Unlike the first branch, which passes its ids to the inherited getLinkedDevices, the TCP
        // and serial branches use the local helpers below, which take addresses from server or
        // slave settings.
        Future<LinkedDevices> localModbusTcpDevicesFuture = this.modbusTcpClientService.readModbusTcpClientFunction(options)
                .map(this::getDevices)
                .compose(deviceIds -> getModbusTcpLinkedDevices(deviceIds, options))
                .recover(throwable -> Future.succeededFuture(new LinkedDevices(Collections.emptyList())));
        // Every branch recovers to an empty LinkedDevices, so a failing source does not hide the
        // devices of the other two.
        Future<LinkedDevices> localModbusSerialDevicesFuture = this.modbusSerialService.readModbusSerialMasterFunction(options)
                .map(this::getDevices)
                .compose(deviceIds -> getModbusSerialLinkedDevices(deviceIds, options))
                .recover(throwable -> Future.succeededFuture(new LinkedDevices(Collections.emptyList())));

        // Since each branch has recovered already, the join waits for all three; results are read
        // from the original futures, and the null checks skip any branch that finished with a null
        // value.
        return CompositeFuture.join(localModbusZigbeeDevicesFuture, localModbusTcpDevicesFuture, localModbusSerialDevicesFuture)
                .map(joined -> {
                    // Devices are appended in a fixed order: virtual first, then TCP, then serial.
                    LinkedDevices linkedDevices = new LinkedDevices();
                    if(localModbusZigbeeDevicesFuture.result() != null) {
                        linkedDevices.devices.addAll(localModbusZigbeeDevicesFuture.result().devices);
                    }
                    if(localModbusTcpDevicesFuture.result() != null) {
                        linkedDevices.devices.addAll(localModbusTcpDevicesFuture.result().devices);
                    }
                    if(localModbusSerialDevicesFuture.result() != null) {
                        linkedDevices.devices.addAll(localModbusSerialDevicesFuture.result().devices);
                    }
                    return linkedDevices;
     });
    }

    /**
     * otherwise turns each failed per-device lookup into a null entry, so one bad device does not
     * fail the join; buildLinkedDevices then receives every future, the null ones included.
     */
    private Future<LinkedDevices> getModbusTcpLinkedDevices(List<ForumId> deviceIds, EdmOptions options) {
        List<Future> futures = deviceIds.stream()
                .map(id -> getModbusTcpServerDeviceSettings(id, options).otherwise((LinkedDeviceInformation) null))
                .collect(Collectors.toList());
        return CompositeFuture.join(futures)
                .map(joined -> NetworkService.buildLinkedDevices(futures));
    }

    /**
     * Same pattern as the TCP helper, but each id is resolved through its serial slave settings.
     */
    private Future<LinkedDevices> getModbusSerialLinkedDevices(List<ForumId> deviceIds, EdmOptions options) {
        List<Future> futures = deviceIds.stream()
                .map(id -> getModbusSerialServerDeviceSettings(id, options).otherwise((LinkedDeviceInformation) null))
                .collect(Collectors.toList());
        return CompositeFuture.join(futures)
                .map(joined -> NetworkService.buildLinkedDevices(futures));
    }

    @Override
    public Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId deviceId, EdmOptions options) {
        // The result takes the id and unit id from the virtual device record rather than the
        // requested id; a null device gives null, and a failed read passes through unchanged.
        return this.modbusVirtualService.getModbusVirtualDevice(deviceId, options)
            .map(modbusVirtualDevice -> modbusVirtualDevice != null ?
                new LinkedDeviceInformation(modbusVirtualDevice.id, modbusVirtualDevice.unitId.toString()) : null);
    }

    /**
     * Get Modbus serial settings.
     * @param deviceId device id to request.
     * @param options request options.
     * @return serial device settings.
     */
    private Future<LinkedDeviceInformation> getModbusSerialServerDeviceSettings(ForumId deviceId, EdmOptions options) {
        // The promise lets a failed read be handed, together with the promise, to
        // NetworkService.failGetLinkedDeviceInformation, which settles it.
        Promise<LinkedDeviceInformation> promise = Promise.promise();
        this.modbusSerialService.readModbusSerialSlaveSettings(deviceId, options)
                .map(settings -> {
                    LinkedDeviceInformation deviceInformation = new LinkedDeviceInformation(deviceId);
                    // The address is the slave settings' local id, whereas the serial network
                    // service uses the slave id for the same device kind.
                    deviceInformation.address = settings.localId.toString();
                    return deviceInformation;
                })
                .onSuccess(promise::complete)
                .onFailure(error -> NetworkService.failGetLinkedDeviceInformation(promise, error));
        return promise.future();
    }

    /**
     * Get Modbus tcp server settings.
     * @param deviceId device id to request.
     * @param options request options.
     * @return tcp server settings.
     */
    private Future<LinkedDeviceInformation> getModbusTcpServerDeviceSettings(ForumId deviceId, EdmOptions options) {
        // Short id of the Modbus TCP server device settings
        ForumId tcpServerDeviceSettingsId = deviceId.cloneWithNewShortId("587");
        // A null settings result yields null information, the same value the caller's otherwise
        // gives for a failed lookup.
        return this.modbusTcpServerService.readModbusTcpServerSettings(tcpServerDeviceSettingsId, options)
            .map(settings -> settings != null ? buildLinkedDeviceInformation(deviceId, settings) : null);
    }

    /**
     * Build linked device information object from server settings.
     * @param deviceId device id to link.
     * @param settings local settings for linking.
     * @return linked device information for tcp device id.
     */
    private LinkedDeviceInformation buildLinkedDeviceInformation(ForumId deviceId, ModbusTcpServerSettings settings) {
        // An absent local id gives an empty address; otherwise the element's value goes through
        // String.valueOf, so a stored 5 becomes "5".
        String address = settings.getLocalId()
            .map(element -> String.valueOf(element.value))
            .orElse("");
        return new LinkedDeviceInformation(deviceId, address);
    }

    /**
     * Update the network.
     * Updating a Modbus virtual network is not allowed.
     * @param newNetwork instance.
     * @param options request options.
     * @return fail with ok status always.
     */
    @Override
    public Future<Void> updateNetwork(CommunicationNetwork newNetwork, EdmOptions options) {
        return Future.failedFuture(new EdmException(HttpResponseStatus.OK.code()));
    }

    /**
     * Get network information.
     */
    @Override
    public Future<CommunicationNetwork> getNetworkById(ForumId networkId, EdmOptions options) {
        // Fails fast with 404 when downstream Modbus is unavailable; past this check no Forum read
        // is made.
        if (!IOTBPropertiesReader.isDownstreamModbusAvailable()) {
            return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "Feature not available"));
        }
        // The network is always reported enabled and nominal with the high time-to-live constant,
        // and the promise is completed before it is returned, so callers get an already-finished
        // future.
        Promise<CommunicationNetwork> promise = Promise.promise();
        CommunicationNetwork response = new CommunicationNetwork(this.modbusVirtualService.getNetworkId());
        response.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
        response.linksTimeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_HIGH;
        response.type = getNetworkType();
        response.healthState = "NOMINAL";
        response.isEnabled = true;
        promise.complete(response);
        return promise.future();
    }

    /**
     * Get network ids.
     */
    @Override
    public Future<List<CommunicationNetwork>> getNetworkIds(EdmOptions options) {
        // The listing always holds exactly this one network, is not gated by
        // isDownstreamModbusAvailable, and is not tied to any settings read, unlike the TCP and
        // serial services.
        CommunicationNetwork networkId = new CommunicationNetwork(this.modbusVirtualService.getNetworkId());
        networkId.type = getNetworkType();
        // The guard skips the String.format call when debug logging is off.
        if(log.isDebugEnabled()) {
            log.debug(String.format("Get network ids return %s.", networkId));
        }
        return Future.succeededFuture(Collections.singletonList(networkId));
    }

    @Override
    public String getNetworkType() {
        // Stamped on the networks built by getNetworkById and getNetworkIds.
        return "MODBUS_VIRTUAL";
    }

}
