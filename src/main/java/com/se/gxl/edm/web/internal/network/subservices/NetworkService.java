/*
 * Base for network sub-services that look up networks and the devices linked to them, returning
 * Vert.x futures. Subclasses supply the per-network calls and the per-device lookup.
 * getLinkedDevices fans out one lookup per device ID, waits for all of them, and gathers the
 * results in input order.
 */
package com.se.gxl.edm.web.internal.network.subservices;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDeviceInformation;
import com.se.gxl.edm.web.internal.device.models.linked.LinkedDevices;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class NetworkService {

    protected abstract String getNetworkType();

    public abstract boolean canHandleNetworkId(ForumId networkId);

    public abstract Future<List<CommunicationNetwork>> getNetworkIds(EdmOptions options);

    public abstract Future<LinkedDevices> getNetworkDevices(ForumId networkId, EdmOptions options);

    public abstract Future<CommunicationNetwork> getNetworkById(ForumId networkId, EdmOptions options);

    public abstract Future<Void> updateNetwork(CommunicationNetwork network, EdmOptions options);

    protected abstract Future<LinkedDeviceInformation> getLinkedDeviceInformation(ForumId ncaDeviceId, EdmOptions options);

    /**
     * Matches on the message text. A not-found status makes the lookup succeed with null, so the
     * device stays in the list as a null entry instead of failing the whole join. A null message
     * always fails.
     */
    protected static void failGetLinkedDeviceInformation(Promise<LinkedDeviceInformation> promise, Throwable error) {
        if (error.getMessage() != null && error.getMessage().contains(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName())) {
            promise.complete(null);
        } else {
            promise.fail(error);
        }
    }

    protected Future<LinkedDevices> getLinkedDevices(List<ForumId> deviceIds, EdmOptions options) {
        // IDs whose short ID contains the virtual synthesis-table short ID are skipped, so the
        // result may hold fewer entries than deviceIds.
        List<Future> futures = deviceIds.stream()
                .filter((id) -> !id.getShortId().contains(IoTModelShortIds.MODBUS_VIRTUAL_SERVER_SYNTHESIS_TABLE_VIRTUAL_DEVICE.getShortId()))
                .map((id) -> getLinkedDeviceInformation(id, options))
                .collect(Collectors.toList());

        // join waits for every lookup and fails if any one failed. Results are built only when all
        // of them succeeded.
        return CompositeFuture.join(futures)
                .map((v) -> buildLinkedDevices(futures));
    }

    /**
     * Casts each result without a check, so every future passed in must have succeeded; null
     * results stay in the list.
     */
    protected static LinkedDevices buildLinkedDevices(List<Future> futures) {
        List<LinkedDeviceInformation> devices = futures.stream()
                .map(device -> (LinkedDeviceInformation)device.result())
                .collect(Collectors.toList());

        return new LinkedDevices(devices);
    }

    /**
     * A null list gives an empty list. Otherwise each ID is copied with its short ID set to "81",
     * one output per input, in the same order.
     */
    protected List<ForumId> getDevices(List<ForumId> isLinkedTo) {
        return Optional.ofNullable(isLinkedTo)
                .map(forumIds -> forumIds.stream()
                        .map((connectionId) -> connectionId.cloneWithNewShortId("81"))
                        .collect(Collectors.toList()))
                .orElseGet(Collections::emptyList);
    }
}
