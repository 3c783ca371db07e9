/*
 * Presents the Modbus TCP client as one network. A ModbusTcpClientService gives the network id,
 * scanner id, client function and client settings, and a ModbusTcpServerService gives each
 * device's server settings. Reading or listing the network only checks that the client settings
 * can be read, then builds a fixed CommunicationNetwork without copying any settings into it.
 * Linked devices come from the client function's device ids, and each address is formatted from a
 * server settings record whose id is derived from the device id. updateNetwork writes nothing.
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
import com.se.gxl.edm.web.internal.node.subservices.modbus.tcp.ModbusTcpUtils;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpClientSettings;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpClientService;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpServerService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Network service for the Modbus TCP network.
 */
public class ModbusTcpCommunicationNetworkService extends NetworkService
{
    /**
     * Used only in getLinkedDeviceInformation, to record a failed server-settings read before it
     * is swallowed.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ModbusTcpCommunicationNetworkService.class);
    /**
     * Forum downstream modbus client service
     */
    private final ModbusTcpClientService modbusTcpClientService;

    private final ModbusTcpServerService modbusTcpServerService;

    /**
     * Both services are built from the same ForumService; only the client service supplies the
     * network and scanner ids.
     */
    public ModbusTcpCommunicationNetworkService(ForumService consumerHelper) {
        this.modbusTcpClientService = new ModbusTcpClientService(consumerHelper);
        this.modbusTcpServerService = new ModbusTcpServerService(consumerHelper);
    }

    /**
     * Check if this service can manage these network ids
     */
    @Override
    public boolean canHandleNetworkId(ForumId networkId)
    {
        // Only the client service's network id is matched, with equals.
        return this.modbusTcpClientService.getNetworkId().equals(networkId);
    }

    @Override
    public Future<LinkedDevices> getNetworkDevices(ForumId ignore, EdmOptions options) {
        // The network id argument is ignored; device ids come from the client function, and any
        // failure along the chain is converted by EdmException.fromForumException.
        return this.modbusTcpClientService.readModbusTcpClientFunction(options)
            .map(this::getDevices) // Get device ids
            .compose(deviceIds -> getLinkedDevices(deviceIds, options))
            .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }

    @Override
    public Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId deviceId, EdmOptions options) {
        // The device id is cloned with the server device settings short id, so the read targets
        // that settings record rather than the device itself.
        ForumId tcpServerDeviceSettingsId = deviceId.cloneWithNewShortId(IoTModelShortIds.MODBUS_TCP_SERVER_DEVICE_SETTINGS.getShortId());
        // A null settings result maps to null information; a failed read is logged with the
        // derived settings id and then recovered to a succeeded future with no value, so callers
        // cannot tell a failure from missing settings.
        return this.modbusTcpServerService.readModbusTcpServerSettings(tcpServerDeviceSettingsId, options)
            .map(settings -> settings != null ?
                new LinkedDeviceInformation(deviceId, ModbusTcpUtils.formatTcpAddress(settings)) : null)
                .onFailure(fail -> LOGGER.error("Get Modbus Tcp server settings failed for device {0} : {1}", tcpServerDeviceSettingsId, fail.getMessage()))
                .recover(throwable -> Future.succeededFuture());
    }

    /**
     * Update the network
     */
    @Override
    public Future<Void> updateNetwork(CommunicationNetwork newNetwork, EdmOptions options)
    {
        // Check that the client settings exist, the network itself is not written
        return this.modbusTcpClientService.readModbusTcpClientSettings(options)
            .recover(fail -> Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())))
            .compose(complete -> Future.failedFuture(new EdmException(HttpResponseStatus.OK.code())));
    }

    /**
     * Get network information
     */
    @Override
    public Future<CommunicationNetwork> getNetworkById(ForumId networkId, EdmOptions options)
    {
        // Fails fast with 404 before any Forum read when downstream Modbus is unavailable.
        if (!IOTBPropertiesReader.isDownstreamModbusAvailable()) {
            return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "Feature not available"));
        }
        // The settings value is ignored, since a successful read only shows that the client
        // exists; a failure is rewrapped by buildReadException with the client settings model id
        // and the client service class.
        return this.modbusTcpClientService.readModbusTcpClientSettings(options)
            .map(settings -> getCommunicationNetwork())
            .recover(throwable -> Future.failedFuture(GenericForumService.buildReadException(
                    IoTModelIds.MODBUS_TCP_CLIENT_SETTINGS.getId(), ModbusTcpClientService.class, throwable)));
    }

    /**
     * Unlike the serial network, neither isEnabled nor any protocol settings are set, and the low
     * time-to-live constant is used for the network and its links.
     */
    private CommunicationNetwork getCommunicationNetwork() {
        CommunicationNetwork communicationNetwork = new CommunicationNetwork(this.modbusTcpClientService.getNetworkId());
        communicationNetwork.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW;
        communicationNetwork.linksTimeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW;
        communicationNetwork.type = getNetworkType();
        communicationNetwork.healthState = "NOMINAL";
        communicationNetwork.scannersIdsList = new ArrayList<>();
        communicationNetwork.scannersIdsList.add(this.modbusTcpClientService.getScannerId());
        return communicationNetwork;
    }

    /**
     * Get network ids
     */
    @Override
    public Future<List<CommunicationNetwork>> getNetworkIds(EdmOptions options)
    {
        // A null settings result or a failed read both lead to an empty list, so the TCP network
        // is listed only when its client settings read back non-null.
        return this.modbusTcpClientService.readModbusTcpClientSettings(options)
            .map(this::buildCommunicationNetworks)
            // Return an empty list in case of readException
            .recover(throwable -> Future.succeededFuture(Collections.emptyList()));
    }

    /**
     * Listed entries carry only the network id and type.
     */
    private List<CommunicationNetwork> buildCommunicationNetworks(ModbusTcpClientSettings connection) {
        return connection != null ? Collections.singletonList(new CommunicationNetwork(this.modbusTcpClientService.getNetworkId(), getNetworkType())) :
            Collections.emptyList();
    }

    @Override
    public String getNetworkType() {
        // Stamped on every network this service builds, in getNetworkById and in the listing.
        return "MODBUS_TCP";
    }

}
