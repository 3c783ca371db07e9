/*
 * Read-only proxy view for networking.applied: reads reuse the shared HTTP and HTTPS protocol
 * reading in Proxy with this class's own ProxyForumService, and every update is refused.
 */
package com.se.gxl.edm.web.internal.networking.proxy;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.proxy.ProxySettings;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.networking.ProxyForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

/**
 * Helper for {@link ProxyEdmService} concerning networking.applied HTTP and HTTPS URIs
 */
public class ProxyAppliedService implements Proxy {
    private final ProxyForumService proxyForumService;

    private ProxyAppliedService(ForumService forumService) {
        this.proxyForumService = ProxyForumService.create(forumService);
    }

    public static ProxyAppliedService create(ForumService forumService) {
        return new ProxyAppliedService(forumService);
    }

    @Override
    public Future<ProxySettings> getSettings(EdmOptions options) {
        // Completes only once both the HTTP and HTTPS reads have finished.
        return this.getProtocolSettings(proxyForumService, options);
    }

    @Override
    public Future<Void> updateSettings(ProxySettings proxySettings, EdmOptions options) {
        // Refuses every update with a 404 EdmException, ignoring both arguments and never writing
        // to the forum.
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "PUT on applied settings is not available."));
    }
}
