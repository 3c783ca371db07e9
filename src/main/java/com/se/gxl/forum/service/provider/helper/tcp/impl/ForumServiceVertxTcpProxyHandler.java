/*
 * Bridges TCP event-bus frames to a ForumService. handle reads the target and reply addresses, the
 * headers and the body from a parsed frame, picks one of five service operations by the header's
 * action, builds the matching request from a named body field, and passes a callback that writes
 * the service's response back on the socket. Failures become error frames, and after close is
 * called no more frames are written.
 */
package com.se.gxl.forum.service.provider.helper.tcp.impl;

import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.GetRelatedRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.NetSocket;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameHelper;
import io.vertx.serviceproxy.ServiceException;

public class ForumServiceVertxTcpProxyHandler {

    /**
     * Keys of the JSON frame used on the TCP bridge; replies go out with the send type to the
     * caller's reply address.
     */
    private static final String TCP_BODY_KEY = "body";
    private static final String TCP_ADDRESS_KEY = "address";
    private static final String TCP_REPLY_ADDRESS_KEY = "replyAddress";
    private static final String TCP_HEADER_KEY = "headers";
    private static final String TCP_SEND_TYPE = "send";
    private static final String SERVICE_MESSAGE_HEADER_KEY = "action";

    /**
     * Message used when the body lacks the request object named for the action.
     */
    public static final String INVALID_REQUEST = "Invalid request";

    private final ForumService service;
    /**
     * Set by close; both send methods check it, so responses that complete after close write
     * nothing.
     */
    private boolean closed = false;

    public ForumServiceVertxTcpProxyHandler(ForumService service) {
        this.service = service;
    }

    public void handle(JsonObject msg, NetSocket socket) {
        String address = msg.getString(TCP_ADDRESS_KEY);
        String replyAddress = msg.getString(TCP_REPLY_ADDRESS_KEY);

        // Without both addresses no reply or error can be routed, so the frame is dropped
        // silently.
        if (address == null || replyAddress == null) {
            return;
        }

        // Headers, body and action are checked in that order, so the first missing one decides the
        // message; a frame with no headers reports "headers not specified" even if its body is
        // missing too.
        try {
            JsonObject jsonHeader = msg.getJsonObject(TCP_HEADER_KEY);
            if (jsonHeader == null) {
                throw new IllegalStateException("headers not specified");
            }

            JsonObject json = msg.getJsonObject(TCP_BODY_KEY);
            if (json == null) {
                throw new IllegalStateException("Body is null");
            }

            String action = jsonHeader.getString(SERVICE_MESSAGE_HEADER_KEY);
            if (action == null) {
                throw new IllegalStateException("action not specified");
            }

            handleAction(action, json, socket, address, replyAddress);
        } catch (Exception t) {
            // The error frame carries code 500 and the exception's message; the exception is then
            // rethrown to the caller.
            sendTcpError(socket, address, replyAddress, new ServiceException(500, t.getMessage()));
            throw t;
        }
    }

    /**
     * Each action reads its request from a body field with a matching name; for example, action
     * readObject needs body.readRequest. A missing field or an unknown action throws, and handle
     * turns that into a 500 error frame.
     */
    private void handleAction(String action, JsonObject json, NetSocket socket, String address, String replyAddress) {
        // A null service rejects every action with the same message as an unknown action.
        if (service == null) {
            throw new IllegalStateException("Invalid action: " + action);
        }
        //try to handle action
        switch (action) {
            case "readObject": {
                JsonObject request = json.getJsonObject("readRequest");
                if(request == null){
                    throw new IllegalStateException(INVALID_REQUEST);
                }
                service.readObject(new ReadRequest(json.getJsonObject("readRequest")),
                        res -> handleResponse(res, socket, address, replyAddress));
                break;
            }
            case "writeObject": {
                JsonObject request = json.getJsonObject("writeRequest");
                if(request == null){
                    throw new IllegalStateException(INVALID_REQUEST);
                }
                service.writeObject(new WriteRequest(json.getJsonObject("writeRequest")),
                        res -> handleResponse(res, socket, address, replyAddress));
                break;
            }
            case "findObject": {
                JsonObject request = json.getJsonObject("findRequest");
                if(request == null){
                    throw new IllegalStateException(INVALID_REQUEST);
                }
                service.findObject(new FindRequest(json.getJsonObject("findRequest")),
                        res -> handleResponse(res, socket, address, replyAddress));
                break;
            }
            case "getRelatedObjects": {
                JsonObject request = json.getJsonObject("getRelatedRequest");
                if(request == null){
                    throw new IllegalStateException(INVALID_REQUEST);
                }
                service.getRelatedObjects(new GetRelatedRequest(json.getJsonObject("getRelatedRequest")),
                        res -> handleResponse(res, socket, address, replyAddress));
                break;
            }
            case "invokeService":
            {
                JsonObject request = json.getJsonObject("serviceRequest");
                if(request == null){
                    throw new IllegalStateException(INVALID_REQUEST);
                }
                service.invokeService(new ServiceRequest(json.getJsonObject("serviceRequest")),
                        res -> handleResponse(res, socket, address, replyAddress));
                break;
            }
            default:
                throw new IllegalStateException("Invalid action: " + action);
        }
    }


    /**
     * Sends the {@link ReplyException} to the TCP socket in a fail frame.
     *
     * @param socket       the socket
     * @param busAddress   the bus address
     * @param replyAddress the reply address
     * @param exception    the reason of the fail
     */
    private void sendTcpError(NetSocket socket, String busAddress, String replyAddress, ReplyException exception) {
        if (!closed) {
            FrameHelper.sendErrFrame(busAddress, replyAddress, exception, socket);
        }
    }

    /**
     * Sends the message using the TCP socket.
     *
     * @param socket       the socket
     * @param replyAddress the reply address
     * @param body     the body
     */
    private void sendTcpFrame(NetSocket socket, String replyAddress, JsonObject body) {
        if (!closed) {
            FrameHelper.sendFrame(TCP_SEND_TYPE, replyAddress, body, socket);
        }
    }

    /**
     * Closes the handler.
     */
    public void close() {
        // Only stops later writes; service calls already running still complete, but their replies
        // are dropped by the closed check.
        closed = true;
    }

    /**
     * Turns the service's asynchronous outcome into one frame: an error frame on failure, or a
     * send frame to replyAddress on success.
     */
    private <T extends Response> void handleResponse(AsyncResult<T> res, NetSocket socket, String address, String replyAddress) {
        if (res.failed()) {
            //if its a service exception then pass it on
            if (res.cause() instanceof ServiceException) {
                // A ServiceException keeps its own failure code and message.
                sendTcpError(socket, address, replyAddress, (ServiceException) res.cause());
            } else {
                // Any other cause is wrapped with code -1 and its message, which may be null.
                sendTcpError(socket, address, replyAddress, new ServiceException(-1, res.cause().getMessage()));
            }
        } else {
            // A null result is sent as a frame with a null body, so toJson is never called on it.
            sendTcpFrame(socket, replyAddress, res.result() == null ? null : res.result().toJson());
        }
    }
}
