/*
 * Connects to a TCP event-bus bridge and offers a ForumService there as a provider. register opens
 * the socket, sends an unregister frame and then a register frame for provider.<scope>, and feeds
 * incoming frames through a frame parser to a proxy handler bound to the service. unregister sends
 * the unregister frame and closes the socket; a closing socket also closes its proxy handler.
 */
package com.se.gxl.forum.service.provider.helper.tcp.impl;

import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.net.NetClient;
import io.vertx.core.net.NetSocket;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameHelper;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameParser;

public class ForumTcpServerBinderImpl implements ForumTcpServiceBinder {

    private static final String TCP_TYPE_KEY = "type";

    private static final String TCP_ERROR_TYPE = "err";

    private static final String TCP_TYPE_REGISTER = "register";
    private static final String TCP_TYPE_UNREGISTER = "unregister";

    private final NetClient tcpClient;
    private final String scope;
    /**
     * Current bridge connection: null before register succeeds and after unregister, and replaced
     * on each successful register.
     */
    private NetSocket socket;

    public ForumTcpServerBinderImpl(Vertx vertx, String providerScope) {
        if (vertx == null || providerScope == null || providerScope.isEmpty()) {
            throw new IllegalArgumentException("vertx or provider scope is null or empty ");
        }
        this.tcpClient = vertx.createNetClient();
        this.scope = providerScope;
        // unregister runs through the context's executeBlocking, off the event-loop thread.
        vertx.getOrCreateContext().executeBlocking(completionHook -> {
            unregister();
            completionHook.handle(Future.succeededFuture());
        });

    }

    @Override
    public ForumTcpServiceBinder register(String address, int port, ForumService service,
                                          Handler<AsyncResult<ForumTcpServiceBinder>> tcpResult) {
        // The old connection is closed at once, but the new socket is assigned only if connect
        // succeeds.
        if (socket != null) {
            socket.close();
        }
        tcpClient.connect(port, address, netResult -> {
            if (netResult.succeeded()) {
                this.socket = netResult.result();
                ForumServiceVertxTcpProxyHandler proxyHandler = new ForumServiceVertxTcpProxyHandler(service);
                // When the socket closes, from either side, the proxy handler is closed so that
                // pending service replies are not written.
                this.socket.closeHandler(ignored -> {
                   if(proxyHandler != null){
                       proxyHandler.close();
                   }
                });
                sendUnregisterMessage();
                sendRegisterMessage();
                this.socket.handler(createParserFromRouter(proxyHandler));
                // tcpResult reports success only after the socket, its close handler and its frame
                // handler are all set.
                tcpResult.handle(Future.succeededFuture(this));
            } else {
                tcpResult.handle(Future.failedFuture(netResult.cause()));
            }
        });
        // Returns at once; the connection outcome arrives later through tcpResult.
        return this;
    }

    @Override
    public ForumTcpServiceBinder unregister() {
        if(socket != null)
        {
            sendUnregisterMessage();
            socket.close();
            this.socket = null;
        }

        return this;
    }

    private FrameParser createParserFromRouter(ForumServiceVertxTcpProxyHandler proxyHandler) {
        return new FrameParser(jsonResult -> {
            if (jsonResult.succeeded()) {
                // Frames typed err are ignored. Frames that fail to parse are dropped, and so are
                // frames that arrive after unregister has cleared the socket.
                if (TCP_ERROR_TYPE.equals(jsonResult.result().getString(TCP_TYPE_KEY))) {
                    return;
                } else if (socket != null) {
                    proxyHandler.handle(jsonResult.result(), socket);
                }
            }
        });
    }

    public void sendRegisterMessage() {
        // Register and unregister frames carry no body and write to the current socket, so
        // register must have set it first.
        FrameHelper.sendFrame(TCP_TYPE_REGISTER, "provider." + scope, null, socket);
    }

    public void sendUnregisterMessage() {
        FrameHelper.sendFrame(TCP_TYPE_UNREGISTER, "provider." + scope, null, socket);
    }
}
