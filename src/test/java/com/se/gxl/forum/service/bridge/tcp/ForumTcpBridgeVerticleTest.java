/*
 * Deploys ForumTcpBridgeVerticle on a test Vert.x instance and talks to it over TCP. The first
 * test registers a ForumService provider through the bridge, calls read, write and invoke on it
 * through a consumer proxy, then sends a raw frame to the edm.forum address and expects a refusal.
 * The second test expects a connect via a non-loopback IPv4 address of this machine to fail. Each
 * step is chained with compose, so any failure skips the rest and fails the test context.
 */
package com.se.gxl.forum.service.bridge.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.se.gxl.forum.api.communication.request.BaseRequest;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.tcp.impl.ForumTcpConsumer;
import com.se.gxl.forum.service.consumer.helper.tcp.impl.ForumTcpConsumerHelper;
import com.se.gxl.forum.service.consumer.helper.tcp.impl.TcpConsumerOptions;
import com.se.gxl.forum.service.helper.JsonObjectImmutableCodec;
import com.se.gxl.forum.service.provider.helper.tcp.impl.ForumTcpServerBinderImpl;
import com.se.gxl.forum.service.provider.helper.tcp.impl.ForumTcpServiceBinder;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameHelper;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameParser;
import io.vertx.junit5.VertxExtension;
import io.vertx.junit5.VertxTestContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(VertxExtension.class)
class ForumTcpBridgeVerticleTest {

    /**
     * Status string returned in every successful provider response.
     */
    private static final String OK = "Std/Inf/Ok";

    @Test
    void providerBoundThroughTheBridgeGetsTheInternalUserAndOtherAddressesAreRefused(Vertx vertx,
            VertxTestContext testContext) {
        // The bridge asks for the zero-copy codec, which its caller registers as VertxDeployment does
        vertx.eventBus().registerCodec(JsonObjectImmutableCodec.ZERO_COPY_MESSAGE_CODEC);
        // Gets one "user/roles" entry per request that reaches the provider; findObject never
        // answers, so only read, write and invoke are used.
        List<String> received = new ArrayList<>();
        ForumService provider = new ForumService() {
            @Override
            public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> handler) {
                handler.handle(Future.succeededFuture(new ResponseWithObject(OK, record(readRequest))));
            }

            @Override
            public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
                record(writeRequest);
                handler.handle(Future.succeededFuture(new Response(OK)));
            }

            @Override
            public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
            }

            @Override
            public void invokeService(ServiceRequest serviceRequest,
                    Handler<AsyncResult<ResponseWithServiceReturn>> handler) {
                handler.handle(Future.succeededFuture(new ResponseWithServiceReturn(OK, record(serviceRequest), null)));
            }

            @Override
            public void close() {
            }

            // The empty object serves both as the read result and as the service return.
            private JsonObject record(BaseRequest request) {
                received.add(request.getUser() + "/" + request.getRoles());
                return new JsonObject();
            }
        };
        // getPort is only called inside compose steps, after the deployment has completed.
        ForumTcpBridgeVerticle bridge = new ForumTcpBridgeVerticle();

        // The provider is registered under "tcptest" on the bridge port, and the consumer proxy
        // connects to that same port.
        vertx.deployVerticle(bridge)
                .compose(id -> Future.<ForumTcpServiceBinder>future(bound -> new ForumTcpServerBinderImpl(vertx, "tcptest")
                        .register("localhost", bridge.getPort(), provider, bound)))
                .compose(binder -> Future.<ForumTcpConsumer>future(connected -> ForumTcpConsumerHelper.createForumTcpProxy(
                        vertx, new TcpConsumerOptions().addAddress("localhost").addPort(bridge.getPort()), connected)))
                .compose(consumer -> consumer.readObject(new ReadRequest("tcptest:meter_1", null, null))
                        .compose(read -> consumer.writeObject(new WriteRequest("tcptest:meter_1", new JsonObject().put("name", "Meter"))))
                        .compose(written -> consumer.invokeService(new ServiceRequest("tcptest:meter_1", new JsonObject()))))
                .compose(invoked -> vertx.createNetClient().connect(bridge.getPort(), "localhost"))
                .compose(socket -> Future.<JsonObject>future(answered -> {
                    // FrameParser completes the future with the first frame decoded from the
                    // socket, which is the bridge's answer.
                    socket.handler(new FrameParser(frame -> answered.complete(frame.result())));
                    // A "send" frame with reply address "1" goes straight to edm.forum on a new
                    // connection, without the consumer proxy.
                    FrameHelper.sendFrame("send", "edm.forum", "1",
                            new JsonObject().put("readRequest", new ReadRequest("edm:meter_1", null, null).toJson()), socket);
                }))
                .onComplete(testContext.succeeding(refused -> testContext.verify(() -> {
                    // Three entries, one for each of read, write and invoke, all with user
                    // Internal and roles 1.
                    assertEquals(List.of("Internal/1", "Internal/1", "Internal/1"), received);
                    // The answer to the raw frame carries access_denied in its message field.
                    assertEquals("access_denied", refused.getString("message"));
                    testContext.completeNow();
                })));
    }

    @Test
    void theBridgeCannotBeReachedThroughAnotherAddressOfThisMachine(Vertx vertx, VertxTestContext testContext)
            throws Exception {
        // Picks the first non-loopback IPv4 address of any interface, or null when there is none.
        String address = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
                .filter(inet -> inet instanceof Inet4Address && !inet.isLoopbackAddress())
                .findFirst().map(InetAddress::getHostAddress).orElse(null);
        // On a machine with only loopback addresses the test is skipped, not failed.
        Assumptions.assumeTrue(address != null, "this machine has no other address");
        ForumTcpBridgeVerticle bridge = new ForumTcpBridgeVerticle();

        // testContext.failing passes only if the connect fails; a successful connection fails the
        // test.
        vertx.deployVerticle(bridge)
                .compose(id -> vertx.createNetClient().connect(bridge.getPort(), address))
                .onComplete(testContext.failing(refused -> testContext.completeNow()));
    }
}
