package com.se.gxl.forum.service.provider.helper.tcp.impl;

import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;

/**
 * Binds a ForumService to a TCP bridge under a provider address.
 */
public interface ForumTcpServiceBinder {
    /**
     * Register TCP Service Binder
     *
     * @param address address
     * @param port    port
     * @param service service
     * @param tcpResult tcpResult
     * @return this
     */
    ForumTcpServiceBinder register(String address, int port, ForumService service, Handler<AsyncResult<ForumTcpServiceBinder>> tcpResult);

    /**
     * Unregister TCPService
     *
     * @return this
     */
    ForumTcpServiceBinder unregister();
}
