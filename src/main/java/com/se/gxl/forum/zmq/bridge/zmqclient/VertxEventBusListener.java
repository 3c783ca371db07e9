package com.se.gxl.forum.zmq.bridge.zmqclient;

import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.zmq.bridge.utils.ZmqFrameBuilder;
import com.se.gxl.forum.zmq.bridge.utils.ZmqLogger;

import io.vertx.core.MultiMap;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Vertx Eventbus Listener, translating imformation between forum & ZMQ.
 */
public class VertxEventBusListener {

    /**
     * Zmq logging given the overridton of prefix and format.
     */
    private static final ZmqLogger LOG = new ZmqLogger(VertxEventBusListener.class);
    /**
     * Status value put in the reply when the frame cannot be handed to ZMQ.
     */
    protected static final String OVERFLOW_ERROR = "Std/Err/SocketOverflow";

    private final Vertx vertx;

    private final VertxZmqConnector connector;

    private final String socketId;
    /**
     * Running count of frames sent from Vert.x, used only for trace output.
     */
    private final AtomicInteger fromVertxToPushSocket = new AtomicInteger(0);

    public VertxEventBusListener(Vertx vertx, VertxZmqConnector connector, String socketId) {
        this.vertx = vertx;
        this.connector = connector;
        this.socketId = socketId;
    }

    /**
     * Starting to consume messages from Vert.x event bus
     * & send new vertx message to extract it's Forum ID, before you will send it.
     */
    public void listenForVertxTopic(String vertxTopic) {
        LOG.trace(socketId, "listenForVertxTopic - registering new vertx topic to listen to: ", vertxTopic);
        // Every message on the topic is forwarded; the consumer is registered once per call.
        vertx.eventBus().consumer(vertxTopic, this::sendVertxMessageOverZmq);
    }

    /**
     * Consuming message from event bus and transforming it to ZMQ frame.
     * If ZMQ frame cannot be send, it sends it back to event bus witht the error code.
     * Otherwise, ZMQ will channel it itself using the address parameter.
     */
    private void sendVertxMessageOverZmq(Message<JsonObject> msg) {
        LOG.trace(socketId, "sendVertxMessageOverZmq - received new vertx message: ", msg.body().encode());
        // Throws InvalidParameterException if the body has none of the known request keys, so the
        // message is neither sent nor answered.
        final JsonObject zmqPayload = vertxToZmqPayload(msg);
        final byte[] payloadInBytes = ZmqFrameBuilder.buildZmqFrame(zmqPayload);

        LOG.trace("[Vertx -> ZMQ.Push(->)] Sending ZMQ frame:", zmqPayload.toString());
        // The placeholders are formatted by the logger; only the counter is supplied.
        LOG.trace("ZMQ_Socket[{0}][ZMQ Stats][Vertx -> ZMQ.Push(->)]: sent={1}", fromVertxToPushSocket.addAndGet(1));

        // Only a failed send is replied to here; a successful one is answered later by the ZMQ
        // side.
        boolean sent = connector.send(payloadInBytes);
        // If the message was not sent, replying with error to Vertx eventbus.
        if (!sent) {
            LOG.error("[Vertx -> ZMQ.Push(->)] Cannot send ZMQ frame, rejecting: ", zmqPayload.toString(), null);
            JsonObject replyRejectedMsg = new JsonObject().put("status", OVERFLOW_ERROR);
            // Replies even on publish, where msg.reply has no effect.
            msg.reply(replyRejectedMsg);
            LOG.trace("[ZMQ.Push(->) -> Vertx] Rejection message:", replyRejectedMsg.encode());
        }
        // ZMQ Client will be managing the rest of the consumption and replying on its own.
    }

    private JsonObject vertxToZmqPayload(Message<JsonObject> msg) {
        final ForumId forumId = extractForumIdFromVertxMessage(msg);
        // A missing or blank forumId gives the address "provider.".
        final String extension = (forumId != null && forumId.getExtension() != null) ? forumId.getExtension() : "";
        // The provider is selected by the forum id extension, for example "provider.abc".
        final String extensionTarget = "provider." + extension;
        // Adding to the payload the time at which this message expires, based on the configured send timeout,
        // after which it no longer needs to be consumed by the provider.
        long expiresAt = (System.nanoTime() / (1000L * 1000L) + VertxZmqConnector.getSendTimeout()) / 1000L;
        // Changes the caller's message body in place.
        msg.body().put("expiresAt", expiresAt);
        return new JsonObject()
                .put("type", (msg.isSend()) ? "send" : "publish")
                .put("address", extensionTarget)
                .put("replyAddress", this.socketId + "." + msg.replyAddress())
                .put("headers", vertxToZmqHeaders(msg.headers()))
                .put("body", msg.body())
                .put("send", msg.isSend());
    }

    private JsonObject vertxToZmqHeaders(MultiMap headers) {
        JsonObject headersAsJson = new JsonObject();
        // A header with several values keeps only the last one.
        for (Map.Entry<String, String> entry : headers) {
            headersAsJson.put(entry.getKey(), entry.getValue());
        }
        return headersAsJson;
    }

    private ForumId extractForumIdFromVertxMessage(Message<JsonObject> msg) {
        JsonObject msgBody = msg.body();
        LOG.trace(" extractForumIdFromVertxMessage - Extracting forumId from ", msgBody.toString());
        JsonObject request;
        // Checked in fixed order; the first request key present is used.
        request = msgBody.getJsonObject("readRequest");
        if (request == null) request = msgBody.getJsonObject("writeRequest");
        if (request == null) request = msgBody.getJsonObject("findRequest");
        if (request == null) request = msgBody.getJsonObject("getRelatedRequest");
        if (request == null) request = msgBody.getJsonObject("serviceRequest");
        if (request == null) throw new InvalidParameterException("msg.body has an unexpected structure. Expected field: readRequest | writeRequest | findRequest | serviceRequest | getRelatedRequest");
        ForumId forumId = null;
        String forumIdKey = "forumId";
        if (request.getString(forumIdKey) != null && !request.getString(forumIdKey).trim().isEmpty()) {
            forumId = new ForumId(request.getString(forumIdKey));
        }
        return forumId;
    }

}
