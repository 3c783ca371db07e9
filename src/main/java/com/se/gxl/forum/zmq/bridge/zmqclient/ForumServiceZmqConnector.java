package com.se.gxl.forum.zmq.bridge.zmqclient;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.GetRelatedRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameHelper;
import io.vertx.serviceproxy.ServiceException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A class that defines a ZMQ client using the request objects and the forum service interface.
 * With this class, any backend process can perform binding using the ZMQ client protocol (e.g. Go, Rust, C, etc)
 * Specifically, it is used to connect a Java program to forum -> remote process.
 * It serves mainly for providers to connect to.
 * The protocol will send a json frame -> convert to object request -> invoke on exposed forum service instance.
 * The reply will be forwarded the other way using frames.
 */
public class ForumServiceZmqConnector extends ZmqClient {
    /**
     * Logger fo the class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ForumServiceZmqConnector.class);

    private final String providerServiceName;

    private final ForumService externalForumService;

    /**
     * Creates a ZMQ Client based on the ZMQRouter. It registers to the router using the given service name.
     */
    public ForumServiceZmqConnector(String routerAddress, String socketId, String providerServiceName,
                                    ForumService forumService,
                                    ConsumerDiagnostics diagnostics) {
        // Router address, socket id and diagnostics are passed to ZmqClient; this class adds only
        // the provider name and the service that handles requests.
        super(routerAddress, socketId, diagnostics);
        this.providerServiceName = providerServiceName;
        this.externalForumService = forumService;
    }

    @Override
    protected void onConnectionToRouter() {
        // Registration is sent on every connection, so a reconnect registers the provider again
        // under the same name.
        registerToRouter();
    }

    private void registerToRouter() {
        // The "register" frame carries the provider service name as its address and no body.
        FrameHelper.sendFrame("register", providerServiceName, null, getZmqWriteStream());
    }

    /**
     * Whenever a message is being send, the frame will arrive here and translated to Java objects & service requests.
     * {
     *     address: 'someService',
     *     replyAddress: 'address',
     *     headers: {
     *        action: 'object_request'
     *     },
     *     body: {}
     * }
     */
    @Override
    protected void processIncomingZmqFrame(final byte[] zmqMessage) {
        // Excluding the header
        final byte[] zmqMessageWithoutHeader = Arrays.copyOfRange(zmqMessage, 4, zmqMessage.length);

        // Converting the message to UTF-8 string.
        String message = new String(zmqMessageWithoutHeader, StandardCharsets.UTF_8);
        // Malformed JSON throws here, before any reply can be sent.
        JsonObject messageAsJson = new JsonObject(message);
        String address = messageAsJson.getString("address");
        String replyAddress = messageAsJson.getString("replyAddress");

        // A missing headers object is only logged; no error reply goes to the sender.
        if (messageAsJson.getJsonObject("headers") == null) {
            LOGGER.error("Headers field is null");
            return;
        }

        String action = messageAsJson.getJsonObject("headers", new JsonObject()).getString("action");
        JsonObject json = messageAsJson.getJsonObject("body");
        // A missing action gives a null switch key and a NullPointerException. An unknown action
        // throws with no reply.
        switch (action) {
            case "readObject":
                // Each action reads a body key with the same name as the request type. A missing
                // body (null json) throws NullPointerException.
                ReadRequest readRequest = (json.getJsonObject("readRequest") == null) ? null : new ReadRequest(json.getJsonObject("readRequest"));
                // A missing request object throws without replying, so the caller gets no answer.
                if (readRequest == null)
                    throw new IllegalStateException("readObject is null");
                externalForumService.readObject(readRequest, res -> handleResponse(res, address, replyAddress));
                break;
            case "writeObject":
                WriteRequest writeRequest = (json.getJsonObject("writeRequest") == null) ? null : new WriteRequest(json.getJsonObject("writeRequest"));
                if (writeRequest == null)
                    throw new IllegalStateException("writeRequest is null");
                externalForumService.writeObject(writeRequest, res -> handleResponse(res, address, replyAddress));
                break;
            case "findObject":
                FindRequest findRequest = (json.getJsonObject("findRequest") == null) ? null : new FindRequest(json.getJsonObject("findRequest"));
                if (findRequest == null)
                    throw new IllegalStateException("findRequest is null");
                externalForumService.findObject(findRequest, res -> handleResponse(res, address, replyAddress));
                break;
            case "getRelatedObjects":
                GetRelatedRequest relRequest = (json.getJsonObject("getRelatedRequest") == null) ? null : new GetRelatedRequest(json.getJsonObject("getRelatedRequest"));
                if (relRequest == null)
                    throw new IllegalStateException("relRequest is null");
                externalForumService.getRelatedObjects(relRequest, res -> handleResponse(res, address, replyAddress));
                break;
            case "invokeService":
                ServiceRequest serviceRequest = (json.getJsonObject("serviceRequest") == null) ? null : new ServiceRequest(json.getJsonObject("serviceRequest"));
                if (serviceRequest == null)
                    throw new IllegalStateException("serviceRequest is null");
                externalForumService.invokeService(serviceRequest, res -> handleResponse(res, address, replyAddress));
                break;
            default:
                throw new IllegalStateException("Invalid action: " + action);
        }
    }

    /**
     * Every outcome sends exactly one reply.
     */
    private <T extends Response> void handleResponse(AsyncResult<T> res, String address, String replyAddress) {
        if (res.failed()) {
            if (res.cause() instanceof ServiceException) {
                sendTcpError(address, replyAddress, (ServiceException) res.cause());
            } else {
                // Other failures are wrapped as code -1 with the cause message.
                sendTcpError(address, replyAddress, new ServiceException(-1, res.cause().getMessage()));
            }
        } else {
            // Success goes to replyAddress only; a null result is sent as a null body.
            sendTcpFrame(replyAddress, (res.result() == null) ? null : res.result().toJson());
        }
    }
}
