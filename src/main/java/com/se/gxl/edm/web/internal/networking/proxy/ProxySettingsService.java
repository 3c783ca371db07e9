/*
 * Reads and writes the networking.settings proxy configuration for HTTP and HTTPS, with reads
 * going through the shared getProtocolSettings in Proxy. An update runs the HTTP and HTTPS halves
 * concurrently. Each half reads the current activation mode and transfer protocol, and switches
 * the activation mode only when the request differs. It then writes a transfer protocol built from
 * the requested values, the stored authentication mode and the resulting enabled state.
 */
package com.se.gxl.edm.web.internal.networking.proxy;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.proxy.EdmHttpSettings;
import com.se.gxl.edm.web.internal.networking.models.proxy.ProxySettings;
import com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.networking.ProxyForumService;
import com.se.gxl.forum.service.networking.models.proxy.TransferProtocol;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

/**
 * {@link Proxy} implementation concerning networking.settings HTTP, HTTP/S protocol data
 */
public class ProxySettingsService implements Proxy {
    private final ProxyForumService proxyForumService;

    private ProxySettingsService(ForumService forumService) {
        this.proxyForumService = ProxyForumService.create(forumService);
    }

    public static ProxySettingsService create(ForumService forumService) {
        return new ProxySettingsService(forumService);
    }

    @Override
    public Future<ProxySettings> getSettings(EdmOptions options) {
        return this.getProtocolSettings(proxyForumService, options);
    }

    @Override
    public Future<Void> updateSettings(ProxySettings proxySettings, EdmOptions options) {
        Promise<Void> promise = Promise.promise();

        Future<Void> updateHttpSettingsFuture = this.updateHttpSettings(proxySettings.http, options);
        Future<Void> updateHttpsSettingsFuture = this.updateHttpsSettings(proxySettings.https, options);

        // join lets both halves finish before reporting, so one half's writes may already be
        // applied when the other fails. The combined result is discarded to complete a Void
        // promise.
        CompositeFuture.join(updateHttpSettingsFuture, updateHttpsSettingsFuture).onSuccess(updated -> promise.complete()).onFailure(promise::fail);
        return promise.future();
    }

    private Future<Void> updateHttpSettings(EdmHttpSettings edmHttpSettings, EdmOptions options) {
        // A missing section leaves that protocol untouched: a request with only https set writes
        // nothing under HttpSet.
        if (edmHttpSettings == null) {
            return Future.succeededFuture();
        }

        Future<ForumElement<String>> httpActivationModeFuture = proxyForumService.readProxyHttpActivationMode(options);
        // The current protocol is read only so that its authenticationMode can be carried into the
        // written protocol, which keeps the stored mode instead of taking one from the request.
        Future<TransferProtocol> httpFuture = proxyForumService.readTransferProtocolSettings("iot.networking.proxy.HttpSet", options);

        // Each step waits on the one before: the activation mode is settled first, its resulting
        // state feeds the conversion, then the protocol is written, and a failure skips the later
        // steps. For example, a stored "Disabled" with isEnabled true writes the mode as enabled,
        // then writes HttpSet with isEnabled true.
        return CompositeFuture.join(httpActivationModeFuture, httpFuture).compose(joined -> this.manageUpdateHttpActivationMode(httpActivationModeFuture.result(), edmHttpSettings.isEnabled, options)).map(isEnabled -> NetworkingConverter.edmHttpSettingsToTransferProtocol(edmHttpSettings, httpFuture.result().authenticationMode, isEnabled)).compose(protocol -> proxyForumService.writeProxyTransferProtocol("iot.networking.proxy.HttpSet", protocol, options));
    }

    /**
     * Returns the enabled state the device holds after this call, writing the activation mode only
     * when the request flips it.
     */
    private Future<Boolean> manageUpdateHttpActivationMode(ForumElement<String> httpActivationMode, Boolean isEnabled, EdmOptions options) {
        Promise<Boolean> promise = Promise.promise();
        // Disabled but I send Enabled
        if ("Disabled".equals(httpActivationMode.value) && Boolean.TRUE.equals(isEnabled)) {
            // The promise completes only after the write succeeds, so a failed write fails the
            // whole HTTP update before the protocol is written.
            proxyForumService.writeHttpActivationMode(true, options).onSuccess(updated -> promise.complete(true)).onFailure(promise::fail);
        }

        // Enabled but I send Disabled
        else if ("Enabled".equals(httpActivationMode.value) && Boolean.FALSE.equals(isEnabled)) {
            proxyForumService.writeHttpActivationMode(false, options).onSuccess(updated -> promise.complete(false)).onFailure(promise::fail);
        }

        // Nothing to update else
        else {
            // No write happens when the mode already matches, and the result is the mode kept:
            // false only while it is "Disabled", whatever isEnabled was requested.
            promise.complete(!"Disabled".equals(httpActivationMode.value));
        }
        return promise.future();
    }

    private Future<Void> updateHttpsSettings(EdmHttpSettings edmHttpSettings, EdmOptions options) {
        if (edmHttpSettings == null) {
            return Future.succeededFuture();
        }

        Promise<Void> promise = Promise.promise();

        Future<ForumElement<String>> httpActivationModeFuture = proxyForumService.readProxyHttpsActivationMode(options);
        Future<TransferProtocol> httpsFuture = proxyForumService.readTransferProtocolSettings("iot.networking.proxy.HttpsSet", options);

        // Same chain as the HTTP half, but on the HTTPS activation mode and the HttpsSet node. Its
        // outcome is relayed through a promise.
        CompositeFuture.join(httpActivationModeFuture, httpsFuture).compose(joined -> this.manageUpdateHttpsActivationMode(httpActivationModeFuture.result(), edmHttpSettings.isEnabled, options)).map(isEnabled -> NetworkingConverter.edmHttpSettingsToTransferProtocol(edmHttpSettings, httpsFuture.result().authenticationMode, isEnabled)).compose(protocol -> proxyForumService.writeProxyTransferProtocol("iot.networking.proxy.HttpsSet", protocol, options)).onSuccess(promise::complete).onFailure(promise::fail);
        return promise.future();
    }

    /**
     * Mirrors the HTTP logic but writes the HTTPS activation mode. A stored value other than
     * "Enabled" or "Disabled" falls to the else branch and counts as enabled.
     */
    private Future<Boolean> manageUpdateHttpsActivationMode(ForumElement<String> httpsActivationMode, Boolean isEnabled, EdmOptions options) {
        Promise<Boolean> promise = Promise.promise();

        // Disabled but I send Enabled
        if ("Disabled".equals(httpsActivationMode.value) && Boolean.TRUE.equals(isEnabled)) {
            proxyForumService.writeHttpsActivationMode(true, options).onSuccess(updated -> promise.complete(true)).onFailure(promise::fail);
        }

        // Enabled but I send Disabled
        else if ("Enabled".equals(httpsActivationMode.value) && Boolean.FALSE.equals(isEnabled)) {
            proxyForumService.writeHttpsActivationMode(false, options).onSuccess(updated -> promise.complete(false)).onFailure(promise::fail);
        }

        // Nothing to update else
        else {
            // As with HTTP, an unchanged or null request resolves to the mode kept without writing.
            promise.complete(!"Disabled".equals(httpsActivationMode.value));
        }
        return promise.future();
    }
}
