/*
 * Routes networking Ethernet requests by networking id to one of two Ethernet implementations,
 * both built once in the constructor from the same ForumService. networking.settings goes to the
 * read/write service and networking.applied to the read-only one. Reads return the chosen
 * service's future directly, while updates are relayed through a promise. Any other id fails with
 * 404 without calling either service.
 */
package com.se.gxl.edm.web.internal.networking.ethernet;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.ethernet.EthernetSettings;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

/**
 * Classe permettant de g&eacute;rer le routage de la requ&ecirc;te vers l'instanciation d'un autre service Forum.
 * <p>
 * Deux cas de figures sont possibles :
 * <ul>
 *  <li><b>applied</b> : Instanciation de {@link EthernetAppliedService}.</li>
 *  <li><b>settings</b> : Instanciation de {@link EthernetSettingsService}.</li>
 * </ul>
 */
public class EthernetEdmService {
    private final EthernetAppliedService ethernetAppliedService;
    private final EthernetSettingsService ethernetSettingsService;

    private EthernetEdmService(ForumService forumService) {
        this.ethernetAppliedService = EthernetAppliedService.create(forumService);
        this.ethernetSettingsService = EthernetSettingsService.create(forumService);
    }

    public static EthernetEdmService create(ForumService forumService) {
        return new EthernetEdmService(forumService);
    }

    public Future<EthernetSettings> getNetworkingEthernet(ForumId networkingId, EdmOptions options) {
        // Exact, case-sensitive match on ForumId.toString().
        switch (networkingId.toString()) {
            case "networking.settings":
                return this.ethernetSettingsService.getSettings(options);
            case "networking.applied":
                return this.ethernetAppliedService.getSettings(options);
            default:
                // An unknown id fails with 404 and a message naming both accepted ids.
                return Future.failedFuture(
                        new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                                String.format("NetworkingId (%s) is not handled " +
                                                "(only networking.settings or networking.applied)",
                                        networkingId))
                );
        }
    }

    /**
     * networking.applied still reaches the applied service, but its updateSettings always returns
     * a 404 failure, so only networking.settings can actually change the mode.
     */
    public Future<Void> updateNetworkingEthernet(ForumId networkingId, String ethernetMode, EdmOptions options) {
        // The promise relays the selected service's success or failure unchanged to the caller.
        Promise<Void> promise = Promise.promise();
        switch (networkingId.toString()) {
            case "networking.settings":
                this.ethernetSettingsService.updateSettings(ethernetMode, options)
                        .onSuccess(promise::complete)
                        .onFailure(promise::fail);
                break;
            case "networking.applied":
                this.ethernetAppliedService.updateSettings(ethernetMode, options)
                        .onSuccess(promise::complete)
                        .onFailure(promise::fail);
                break;
            default:
                // The message names only networking.settings because it is the one id whose update
                // can succeed.
                promise.fail(
                        new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                                String.format("NetworkingId (%s) is not handled (only networking.settings)",
                                        networkingId))
                );
        }
        return promise.future();
    }
}
