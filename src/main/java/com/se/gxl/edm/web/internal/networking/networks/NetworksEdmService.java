/*
 * Reports which networking functions the device offers (proxy, Ethernet, IP, Wi-Fi and ETP) as one
 * NetworksSettings. getNetworks accepts only the two networking ids and passes both to
 * getAvailableNetworks. That method starts every capability lookup at once and joins them. The
 * Wi-Fi lookup starts only after a security check, so it can finish later than the others.
 */
package com.se.gxl.edm.web.internal.networking.networks;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.networks.NetworksSettings;
import com.se.gxl.edm.web.internal.security.SecurityService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.networking.NetworksForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

/**
 * Helper to request forum and format networks data
 */
public class NetworksEdmService {
    private final NetworksForumService networksForumService;
    private final SecurityService securityService;

    private NetworksEdmService(ForumService forumService) {
        this.networksForumService = NetworksForumService.create(forumService);
        this.securityService = SecurityService.create(forumService);
    }

    public static NetworksEdmService create(ForumService consumerHelper) {
        return new NetworksEdmService(consumerHelper);
    }

    /**
     * Retrieve all networks settings possible
     *
     * @param networkingId The id to give to the retrieved config
     * @param options      The additional parameters to add to the HTTP call
     * @return the network capabilities of the server
     */
    public Future<NetworksSettings> getNetworks(ForumId networkingId, EdmOptions options) {
        // Both accepted ids run the same lookups, so settings and applied results carry identical
        // flags and differ only in the id stored on the result.
        switch (networkingId.toString()) {
            case "networking.settings":
            case "networking.applied":
                return this.getAvailableNetworks(networkingId, options);
            default:
                // Any other id fails at once with a 404 EdmException, before the forum is queried.
                return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("NetworkingId (%s) is not handled (only networking.settings or networking.applied)", networkingId)));
        }
    }

    private Future<NetworksSettings> getAvailableNetworks(ForumId networkingId, EdmOptions options) {
        // These four lookups start immediately and do not depend on each other, so they run
        // concurrently rather than one after another.
        Future<Boolean> proxyFunctionFuture = networksForumService.proxyFunctionExists(options);
        Future<Boolean> ethernetFunctionFuture = networksForumService.ethernetFunctionExists(options);
        Future<Boolean> ipFunctionFuture = networksForumService.ipFunctionExists(options);
        Future<Boolean> etpFunctionFuture = networksForumService.etpFunctionExists(options);

        // Wifi is reported as unavailable when wireless networks are disabled by security settings
        Future<Boolean> wifiFunctionFuture = this.securityService.isWirelessNetworksDisabled(options).compose(disabled -> Boolean.TRUE.equals(disabled) ? Future.succeededFuture(false) : networksForumService.wifiFunctionExists(options));

        // join waits until all five futures have completed. If any failed, the joined future fails
        // and map is skipped, so result() here is read only from futures that succeeded.
        return CompositeFuture.join(proxyFunctionFuture, ethernetFunctionFuture, ipFunctionFuture, wifiFunctionFuture, etpFunctionFuture).map(joined -> {
            NetworksSettings networks = new NetworksSettings(networkingId);
            networks.hasProxy = proxyFunctionFuture.result();
            networks.hasEthernet = ethernetFunctionFuture.result();
            networks.hasIp = ipFunctionFuture.result();
            networks.hasWifi = wifiFunctionFuture.result();
            networks.hasEtp = etpFunctionFuture.result();
            return networks;
        });
    }
}
