/*
 * Routes communication-network requests to one of five per-technology services: Zigbee, IO, Modbus
 * serial, Modbus TCP and Modbus virtual. A listing request fans out to every service and merges
 * the results. Lookups, device listing and updates by id go to the first service that reports it
 * can handle the id. When no service claims the id, these methods return a failed future carrying
 * a 404 EdmException instead of throwing.
 */
package com.se.gxl.edm.web.internal.network;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.edm.web.internal.network.subservices.NetworkService;
import com.se.gxl.edm.web.internal.network.subservices.io.IoCommunicationNetworkService;
import com.se.gxl.edm.web.internal.network.subservices.modbus.ModbusSerialCommunicationNetworkService;
import com.se.gxl.edm.web.internal.network.subservices.modbus.ModbusTcpCommunicationNetworkService;
import com.se.gxl.edm.web.internal.network.subservices.modbus.ModbusVirtualCommunicationNetworkService;
import com.se.gxl.edm.web.internal.network.subservices.zigbee.ZigbeeCommunicationNetworkService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class NetworkEdmService {

    private static final Logger LOG = LoggerFactory.getLogger( NetworkEdmService.class );

    private static final String NO_HANDLER_FOUND = "No handler found for %s.";

    /**
     * The order of this list matters. Lookups stop at the first service whose canHandleNetworkId
     * returns true, and merged listings keep this order. The list comes from Arrays.asList, so it
     * is fixed-size.
     */
    private final List<NetworkService> networkServices;

    private NetworkEdmService(ForumService forumService) {
        this.networkServices = Arrays.asList(new ZigbeeCommunicationNetworkService(forumService),
                new IoCommunicationNetworkService(forumService),
                new ModbusSerialCommunicationNetworkService(forumService),
                new ModbusTcpCommunicationNetworkService(forumService),
                new ModbusVirtualCommunicationNetworkService(forumService));
    }

    /**
     * Instances are built only through this factory, which passes the one ForumService to all five
     * sub-services.
     */
    public static NetworkEdmService create(ForumService forumService) {
        return new NetworkEdmService(forumService);
    }

    public Future<List<CommunicationNetwork>> getCommunicationNetworks(final EdmOptions options) {

        // CompositeFuture.join waits for every service future to finish, even after one fails, and
        // the combined future fails if any one failed. On success, each service's list is
        // flattened in service order. For example, [[z1], [], [m1, m2]] becomes [z1, m1, m2].
        // Failures are logged here and still passed on to the caller.
        return CompositeFuture.join(networkServices.stream().map(networkService -> networkService.getNetworkIds(options)).collect(Collectors.toList()))
                .map(futures -> futures.<List<CommunicationNetwork>>list()
                        .stream()
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList()))
                .onFailure(throwable -> LOG.error("Cannot retrieve communication-networks", throwable));
    }

    /**
     * Returns the future from the first service that claims the id. Later services are never
     * asked, even if that future fails.
     */
    public Future<CommunicationNetwork> getCommunicationNetworkById(final ForumId networkId, final EdmOptions options) {

        for (NetworkService networkService : networkServices) {
            if (networkService.canHandleNetworkId(networkId)) {
                return networkService.getNetworkById(networkId, options);
            }
        }

        // The id is formatted into the message, giving for example "No handler found for <id>."
        // with the status code 404.
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format(NO_HANDLER_FOUND, networkId)));
    }

    /**
     * Uses the same first-match dispatch as the lookup by id, returning the devices linked to the
     * network.
     */
    public Future<LinkedDevices> getCommunicationNetworkDeviceIds(final ForumId networkId, final EdmOptions options) {

        for (NetworkService networkService : networkServices) {
            if (networkService.canHandleNetworkId(networkId)) {
                return networkService.getNetworkDevices(networkId, options);
            }
        }

        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format(NO_HANDLER_FOUND, networkId)));
    }

    public Future<Void> updateCommunicationNetwork(final CommunicationNetwork network, final EdmOptions options) {

        for (NetworkService networkService : networkServices) {
            // network.id cannot be null, because every CommunicationNetwork constructor rejects a
            // null id. The dispatch is therefore driven only by the id, not by the type field.
            if (networkService.canHandleNetworkId(network.id)) {
                return networkService.updateNetwork(network, options);
            }
        }

        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format(NO_HANDLER_FOUND, network.id)));
    }
}
