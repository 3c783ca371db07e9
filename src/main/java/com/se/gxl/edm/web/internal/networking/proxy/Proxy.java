package com.se.gxl.edm.web.internal.networking.proxy;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.proxy.EdmHttpSettings;
import com.se.gxl.edm.web.internal.networking.models.proxy.ProxySettings;
import com.se.gxl.edm.web.internal.networking.utils.NetworkingConverter;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.networking.ProxyForumService;
import com.se.gxl.forum.service.networking.models.proxy.TransferProtocol;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;

/**
 * An interface to mutualize networking.settings and networking.applied code
 */
public interface Proxy {
    /**
     * Get the proxy settings base on HTTP and HTTPS protocol settings
     *
     * @param options The additional parameters to add to the HTTP call
     * @return the information of the HTTP and HTTPS parameters on the server
     */
    Future<ProxySettings> getSettings(EdmOptions options);

    /**
     * Set desired HTTP and HTTPS settings on the server
     *
     * @param proxySettings the networking proxy information to set to the server
     * @param options       The additional parameters to add to the HTTP call
     * @return nothing
     */
    Future<Void> updateSettings(ProxySettings proxySettings, EdmOptions options);

    /**
     * HTTP and HTTPS settings are read in parallel; if either read fails the combined future fails
     * and no partial ProxySettings is returned.
     */
    default Future<ProxySettings> getProtocolSettings(ProxyForumService proxyForumService, EdmOptions options) {
        Future<EdmHttpSettings> httpSettingsFuture = this.getHttpSettings(proxyForumService, options);
        Future<EdmHttpSettings> httpsSettingsFuture = this.getHttpsSettings(proxyForumService, options);

        return CompositeFuture.join(httpSettingsFuture, httpsSettingsFuture).map(joined -> {
            ProxySettings proxySettings = new ProxySettings();
            proxySettings.http = httpSettingsFuture.result();
            proxySettings.https = httpsSettingsFuture.result();
            return proxySettings;
        });
    }

    /**
     * A null activation mode yields an empty EdmHttpSettings rather than a failure, so a missing
     * HTTP node still produces a response.
     */
    default Future<EdmHttpSettings> getHttpSettings(ProxyForumService proxyForumService, EdmOptions options) {
        return proxyForumService.readProxyHttpActivationMode(options).compose(httpActivationMode -> {
            if (httpActivationMode == null) {
                return Future.succeededFuture(new EdmHttpSettings());
            }
            return this.getTransferProtocol(httpActivationMode, "iot.networking.proxy.HttpSet", proxyForumService, options);
        });
    }

    /**
     * Same rule as for HTTP: a null HTTPS activation mode gives an empty EdmHttpSettings.
     */
    default Future<EdmHttpSettings> getHttpsSettings(ProxyForumService proxyForumService, EdmOptions options) {
        return proxyForumService.readProxyHttpsActivationMode(options).compose(httpsActivationMode -> {
            if (httpsActivationMode == null) {
                return Future.succeededFuture(new EdmHttpSettings());
            }
            return this.getTransferProtocol(httpsActivationMode, "iot.networking.proxy.HttpsSet", proxyForumService, options);
        });
    }

    /**
     * nodeId selects which transfer protocol node is read and must match the activation mode that
     * was passed in, for example "iot.networking.proxy.HttpSet" with the HTTP mode.
     */
    default Future<EdmHttpSettings> getTransferProtocol(ForumElement<String> protocolActivationMode, String nodeId, ProxyForumService proxyForumService, EdmOptions options) {
        // The protocol settings are only read when the activation mode is "Enabled"
        if ("Enabled".equals(protocolActivationMode.value)) {
            // Only this branch calls the forum; the converter is told the protocol is enabled.
            return proxyForumService.readTransferProtocolSettings(nodeId, options).map(protocol -> NetworkingConverter.protocolToEdmHttpSettings(protocol, true));
        }

        // Any value other than "Enabled", including "Disabled" or an unknown value, yields default
        // protocol settings marked disabled without a forum read.
        return Future.succeededFuture(NetworkingConverter.protocolToEdmHttpSettings(new TransferProtocol(), false));
    }
}
