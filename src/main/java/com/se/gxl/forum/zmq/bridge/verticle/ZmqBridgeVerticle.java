/*
 * Verticle that starts the Vert.x to ZMQ bridge off the event loop. start() resolves the ZMQ
 * endpoint from the BRIDGE_ZMQ_SOCKET environment variable, or falls back to a default IPC
 * address. It then runs VertxZmqConnector.start() on a dedicated single-thread executor. stop()
 * shuts that executor down inside executeBlocking, waits briefly and then stops the connector. A
 * connector is created only on the first start of an instance.
 */
package com.se.gxl.forum.zmq.bridge.verticle;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerIdentifier;
import com.se.gxl.forum.zmq.bridge.zmqclient.VertxZmqConnector;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Promise;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Main verticle that launches the ZMQ Client.
 * This process is kept independent in order to make the Vertx - ZMQ Bridgeing possible while easier to manage.
 */
public class ZmqBridgeVerticle extends AbstractVerticle {

    public static final String BRIDGE_ZMQ_SOCKET = "BRIDGE_ZMQ_SOCKET";

    public static final String DEFAULT_ADDRESS = "ipc://@zmq_vertx_forum";

    private static final String ZMQ_VERTX_TOPIC = "vertx.verticle.zmq";

    /**
     * Logger.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ZmqBridgeVerticle.class);
    private VertxZmqConnector zmqClient;

    private ExecutorService listenerExecutor;

    private final String socketId;
    /**
     * Event bus address handed to the connector; the one-argument constructor uses
     * "vertx.verticle.zmq".
     */
    private final String vertxTopic;

    public ZmqBridgeVerticle(String socketId) {
        this.socketId = socketId;
        this.vertxTopic = ZMQ_VERTX_TOPIC;
    }

    public ZmqBridgeVerticle(String socketId, String vertxTopic) {
        this.socketId = socketId;
        this.vertxTopic = vertxTopic;
    }

    @Override
    public void start() {
        LOG.trace("start - starting verticle");

        final String zmqSocketAddress = (System.getenv(BRIDGE_ZMQ_SOCKET) != null)
                ? System.getenv(BRIDGE_ZMQ_SOCKET) : DEFAULT_ADDRESS;

        // One thread is enough because exactly one task is submitted, and it keeps connector
        // startup from blocking the event loop that calls start().
        listenerExecutor = Executors.newSingleThreadExecutor();
        // Thread ensuring that the ZMQ Client is not blocking the Main Thread.
        listenerExecutor.submit(() -> {
            try {
                // Reuses an existing connector if start() runs again on the same instance, so
                // diagnostics are not built and tracked twice.
                if (zmqClient == null) {
                    zmqClient =
                            new VertxZmqConnector(vertxTopic, zmqSocketAddress, socketId, vertx,
                            createConsumerDiagnosticsObject());
                }
                zmqClient.start();
            } catch (Exception e) {
                LOG.error("start - ZMQ Client failed to start", e);
            }
        });

        // Logged right after submitting the task, so it can appear before, or even without, a
        // successful connector start.
        LOG.info("start - ZMQ Client has started");
    }

    private static ConsumerDiagnostics createConsumerDiagnosticsObject() {
        ConsumerIdentifier consumerIdentifier = new ConsumerIdentifier(ZmqBridgeVerticle.class.getSimpleName());
        return ConsumerDiagnostics.buildAndTrack(consumerIdentifier, false);
    }
    /**
     * Shuts down the listener executor and then stops the ZMQ client.
     */
    @Override
    public void stop(Promise<Void> stopPromise) {
        LOG.trace("stop - asked to stop zmqClient");
        // executeBlocking is needed because awaitTermination can block the thread for up to 400
        // ms.
        vertx.executeBlocking(ar -> {
            try {
                this.listenerExecutor.shutdown();
                // shutdown() does not interrupt the running task, so this only succeeds if the
                // connector's start task returns within 400 ms.
                if (listenerExecutor.awaitTermination(400L, TimeUnit.MILLISECONDS)) {
                    ar.complete();
                } else {
                    ar.fail("Failed to stop executor in 2 * POLLIN_TIME seconds");
                }
            } catch (InterruptedException e) {
                ar.fail(e);
                Thread.currentThread().interrupt();
            }
            // Runs after ar has already been completed or failed, so the stop outcome reported to
            // Vert.x reflects only the executor shutdown and not this call.
            zmqClient.stop();
        }, stopPromise);
    }
}
