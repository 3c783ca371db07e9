package com.se.gxl.edm.web.internal.networking.proxy;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.proxy.ProxySettings;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

/**
 * Helper concerning networking.settings and networking.applied HTTP, HTTP/S Protocol,
 * to request the forum and format data
 */
public class ProxyEdmService {
    private final ProxyAppliedService proxyAppliedService;
    private final ProxySettingsService proxySettingsService;

    private ProxyEdmService(ForumService forumService) {
        this.proxyAppliedService = ProxyAppliedService.create(forumService);
        this.proxySettingsService = ProxySettingsService.create(forumService);
    }

    public static ProxyEdmService create(ForumService consumerHelper) {
        return new ProxyEdmService(consumerHelper);
    }

    /**
     * Read networking proxy configuration on the server and put the information on the EdmHttpSettings Object
     *
     * @param networkingId The id to give to the retrieved config
     * @param options      The additional parameters to add to the HTTP call
     * @return the configured networking.proxy object with retrieved data
     */
    public Future<ProxySettings> getNetworkingProxy(ForumId networkingId, EdmOptions options) {
        Promise<ProxySettings> promise = Promise.promise();

        // The id decides which Proxy implementation handles the read; each result or failure is
        // relayed unchanged through the promise.
        switch (networkingId.toString()) {
            case "networking.settings":
                this.proxySettingsService.getSettings(options).onSuccess(promise::complete).onFailure(promise::fail);
                break;
            case "networking.applied":
                this.proxyAppliedService.getSettings(options).onSuccess(promise::complete).onFailure(promise::fail);
                break;
            default:
                // An unknown id fails with 404 and nothing is read from the forum.
                promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("Networking Id (%s) is not handled (only networking.settings or networking.applied)", networkingId)));
                break;
        }
        return promise.future();
    }

    /**
     * If possible, update the networking.proxy config on the device through the forum requests
     *
     * @param proxySettings EDM proxy settings to use
     * @param options       The additional parameters to add to the HTTP call
     * @return nothing
     */
    public Future<Void> updateNetworkingProxy(ProxySettings proxySettings, EdmOptions options) {
        Promise<Void> promise = Promise.promise();

        // Routing uses the id carried inside the settings object, not a separate parameter, so
        // proxySettings.id must be set by the caller.
        switch (proxySettings.id.toString()) {
            case "networking.settings":
                this.proxySettingsService.updateSettings(proxySettings, options).onSuccess(promise::complete).onFailure(promise::fail);
                break;
            case "networking.applied":
                // Forwarded even though the applied service rejects every update, so the caller
                // gets its 404 from there.
                this.proxyAppliedService.updateSettings(proxySettings, options).onSuccess(promise::complete).onFailure(promise::fail);
                break;
            default:
                // The default branch is reached only for ids other than the two handled above.
                promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("NetworkingId (%s) is not handled (only networking.settings)", proxySettings.id)));
                break;
        }
        return promise.future();
    }
}
