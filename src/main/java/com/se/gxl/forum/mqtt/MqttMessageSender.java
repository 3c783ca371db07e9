/*
 * Publishes string payloads to an MQTT broker at QoS 2 (exactly once), connecting on demand, and
 * lets only one publication be in flight at a time. send checks the connection and, if needed,
 * connects first through connectResultHandler; publish then claims the single slot through
 * requestQOS2AlreadyInPublication, or retries on a Vert.x timer while the slot is held. The
 * caller's promise is kept as pendingPromise, guarded by pendingPromiseLock, and is settled later
 * by the client's completion, expiration or unknown-packet callbacks, by a publish failure, or by
 * disconnectBroker. Listeners added with addListener are notified only when reconnected is called.
 */
package com.se.gxl.forum.mqtt;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.mqtt.MqttClient;
import io.vertx.mqtt.messages.MqttConnAckMessage;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Connects to an MQTT broker and allows to send messages
 */
public class MqttMessageSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttMessageSender.class);

    /**
     * Delay in milliseconds (the unit of Vertx.setTimer) between attempts to claim the in-flight
     * slot.
     */
    public static final long TIME_RELAUNCH_PUBLISH = 500;
    /**
     * Seconds a pending publication may hold the slot before a later claim fails it and takes the
     * slot.
     */
    public static final int TIMEOUT_WAITNG_ACK = 60;

    private final MqttClient client;
    private final String serverIP;
    private final int serverPort;
    /**
     * Promise of the publication waiting for its QoS 2 completion; empty means the slot is free.
     * It is read and replaced only while holding pendingPromiseLock.
     */
    private Optional<Promise<Void>> pendingPromise;
    /**
     * Deadline for the current pendingPromise, reset each time the slot is claimed; it has no
     * meaning while pendingPromise is empty.
     */
    private Instant pendingPromiseTimeout = Instant.now();

    private final Object pendingPromiseLock = new Object();
    private final Vertx vertx;
    private final List<Listener> listeners = new ArrayList<>();

    public MqttMessageSender(Vertx vertx, MqttClient client, String serverIP, int serverPort) {
        this.client = client;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.vertx = vertx;
        this.pendingPromise = Optional.empty();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Only fans out to the listeners; it does not connect or resubscribe by itself.
     */
    public void reconnected() {
        for (Listener l : listeners) {
            l.onReconnect();
        }
    }

    /**
     * Connect to an MQTT broker.
     *
     * @return Promise that is completed when the connection is established successfully, or failed
     * if the connection could not be established.
     */
    public Future<Void> connectToBroker() {
        Promise<Void> promise = Promise.promise();
        LOGGER.info("Connect to MQTT Broker...");
        // An already connected client completes the future at once without contacting the broker.
        if (this.client.isConnected()) {
            LOGGER.info("Client already connected");
            promise.complete();
        } else {
            this.client.connect(
                    serverPort,
                    serverIP,
                    r -> connectHandler(promise, r)
            );
        }

        return promise.future();
    }

    /**
     * Disconnect from the MQTT broker.
     *
     * @return Promise that is completed when the connection is terminated successfully, or failed if
     * an error occurred.
     */
    public Future<Void> disconnectBroker() {
        Promise<Void> promise = Promise.promise();
        LOGGER.info("Disconnect from MQTT Broker");
        this.client.disconnect(
                r -> disconnectHandler(promise, r)
        );
        // The in-flight publication is failed at once, before the disconnect result arrives, so
        // its caller does not wait for an acknowledgement that cannot come.
        failPendingPromise("Disconnected from MQTT Broker");
        return promise.future();
    }

    /**
     * tryFail leaves an already settled promise as it is; clearing the field frees the slot for
     * the next publish retry.
     */
    public void failPendingPromise(String message) {
        synchronized (pendingPromiseLock) {
            pendingPromise.ifPresent(p -> p.tryFail(message));
            pendingPromise = Optional.empty();
        }
    }

    /**
     * Completes the in-flight promise, if any, and frees the slot so a waiting publish retry can
     * claim it.
     */
    public void completePendingPromise() {
        synchronized (pendingPromiseLock) {
            pendingPromise.ifPresent(Promise::tryComplete);
            pendingPromise = Optional.empty();
        }
    }

    /**
     * Send a message (while ensuring no message is sent while another is not acknowledged).
     *
     * @param address MQTT topic to send the message to
     * @param message MQTT message payload
     * @return Promise that is completed when the publication of the message is completed, or failed
     * if it could not be sent.
     */
    public Future<Void> send(String address, String message) {
        // Messages sent through this overload are retained by the broker.
        return send(address, message, Boolean.TRUE);
    }

    public Future<Void> send(String address, String message, Boolean retained) {
        Promise<Void> promise = Promise.promise();

        if (this.client.isConnected()) {
            // If already connected, publish message
            publish(address, message, retained, promise);
        } else {
            // retry connect
            LOGGER.info("Connect to MQTT server...");
            // Not connected: connect first, and connectResultHandler either fails the caller's
            // promise or goes on to publish.
            this.client.connect(
                    serverPort,
                    serverIP,
                    r -> connectResultHandler(address, message, retained, promise, r)
            );
        }

        return promise.future();
    }

    private void publish(String address, String message, boolean retain, Promise<Void> promise) {
        LOGGER.debug("Publishing {0} to {1}", message, address);
        // While another message holds the slot, the same call is rescheduled with the same
        // promise, so the caller's future settles only when this message's own exchange ends or
        // fails.
        if (!requestQOS2AlreadyInPublication(promise)) {
            vertx.setTimer(TIME_RELAUNCH_PUBLISH, l -> publish(address, message, retain, promise));
            return;
        }
        // The completion handlers are set again on every publish; they act on whichever promise
        // holds the slot, not on the message id.
        this.client
                .publishCompletionHandler(this::publishCompletionHandler)
                .publishCompletionExpirationHandler(this::publishCompletionExpirationHandler)
                .publishCompletionUnknownPacketIdHandler(this::publishCompletionUnknownHandler)
                .publish(address, Buffer.buffer(message), MqttQoS.EXACTLY_ONCE, false, retain, this::publishResultHandler);
    }

    private void connectHandler(Promise<Void> promise, AsyncResult<MqttConnAckMessage> result) {
        if (result.failed()) {
            LOGGER.warn("Failed to connect to MQTT Broker.");
            if (result.cause() != null) {
                LOGGER.warn(result.cause().getLocalizedMessage());
            }
            promise.fail(result.cause());
            return;
        }
        promise.complete();
    }


    /**
     * Claims the single in-flight slot for this promise and returns true, or false when another
     * publish holds it. A holder older than TIMEOUT_WAITNG_ACK seconds has its promise failed
     * and is dropped.
     */
    protected boolean requestQOS2AlreadyInPublication(Promise<Void> promise) {
        // Example: a publish claims the slot at time T with deadline T+60s; a second publish at
        // T+10s gets false and retries every 500 ms; if no completion arrives, the first retry
        // after T+60s fails the first promise and claims the slot itself.
        synchronized (pendingPromiseLock) {
            LOGGER.debug("[isQOS2AlreadyInPublication] sendingInProgress : {1}", pendingPromise.isPresent());
            if (pendingPromise.isPresent() && pendingPromiseTimeout.isBefore(Instant.now())) {
                LOGGER.error("[isQOS2AlreadyInPublication] Drop message because of timeout");
                pendingPromise.get().tryFail("Timeout waiting for acknowledgement");
                pendingPromise = Optional.empty();
            }
            if (pendingPromise.isPresent()) {
                return false;
            }
            pendingPromise = Optional.of(promise);
            pendingPromiseTimeout = Instant.now().plus(TIMEOUT_WAITNG_ACK, ChronoUnit.SECONDS);
        }
        return true;
    }


    private void disconnectHandler(Promise<Void> promise, AsyncResult<Void> result) {
        if (result.failed()) {
            LOGGER.warn("Failed to disconnect from MQTT Broker");
            if (result.cause() != null) {
                LOGGER.warn(result.cause().getLocalizedMessage());
            }
            promise.fail(result.cause());
        } else {
            LOGGER.info("Disconnected from MQTT broker");
            promise.complete();
        }
    }

    private void connectResultHandler(String address, String message, boolean retain, Promise<Void> promise, AsyncResult<MqttConnAckMessage> result) {
        if (result.failed()) {
            LOGGER.warn("Failed to connect to MQTT server.");
            if (result.cause() != null) {
                LOGGER.warn(result.cause().getLocalizedMessage());
            }
            promise.fail(result.cause());
        } else {
            LOGGER.info("Connected to MQTT server");
            publish(address, message, retain, promise);
        }
    }

    /**
     * Success here only means the packet was sent; the promise stays pending until
     * publishCompletionHandler reports the end of the QoS 2 exchange.
     */
    private void publishResultHandler(AsyncResult<Integer> result) {
        if (result.failed()) {
            LOGGER.error("MQTT message publish fail");
            if (result.cause() != null) {
                LOGGER.error(result.cause().getLocalizedMessage());
            }
            failPendingPromise("MQTT message publish fail");
        } else {
            LOGGER.debug("MQTT message publish success");
        }
    }

    /**
     * Completes the held promise whatever messageId is, which relies on at most one publication
     * being in flight.
     */
    private void publishCompletionHandler(Integer messageId) {
        LOGGER.debug("Received publishCompletionHandler for message = {0}", messageId);
        try {
            completePendingPromise();
        } catch (Exception e) {
            LOGGER.error("Invalid map", e);
            failPendingPromise("Issue on map ?");
        }

    }

    /**
     * Expiration and an unknown packet id both fail the held promise and release the slot.
     */
    private void publishCompletionExpirationHandler(Integer messageId) {
        LOGGER.debug("Received publishCompletionExpirationHandler for message = {0}", messageId);
        failPendingPromise(String.format("Timeout for message %s", messageId));
    }

    private void publishCompletionUnknownHandler(Integer messageId) {
        LOGGER.debug("Received publishCompletionUnknownPacketIdHandler for message = {0}", messageId);
        failPendingPromise(String.format("Ack for unknown message %s", messageId));

    }


    /**
     * Callback for code that must act after a reconnection, called in the order the listeners were
     * added.
     */
    public interface Listener {

        void onReconnect();
    }
}
