/*
 * Sends forum service calls over one TCP socket as Vert.x event bus bridge frames and routes each
 * reply back to its callback. Each call gets a numeric id, stores its callback and kind in two
 * maps under that id, and sends a "send" frame with the id as reply address. FrameParser hands
 * each incoming frame to handleParsedMessage, which looks up the id, builds the matching response
 * type and lowers the pending count. The pending count, with high and low watermarks, gives
 * WriteStream-style back-pressure: calls fail while the queue counts as full, and the drain
 * handler fires once it empties enough. A socket close or error fails all waiting callbacks and
 * resets the state; instances come only from createForumTcpProxy, after the connection is up.
 */
package com.se.gxl.forum.service.consumer.helper.tcp.impl;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.helper.ForumIdHelpers;

import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;
import io.vertx.core.net.NetClient;
import io.vertx.core.net.NetClientOptions;
import io.vertx.core.net.NetSocket;
import io.vertx.core.streams.StreamBase;
import io.vertx.core.streams.WriteStream;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameHelper;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameParser;

import java.util.HashMap;
import java.util.Map;

public class ForumTcpConsumerHelper implements ForumTcpConsumer {

    private static final Logger LOG = LoggerFactory.getLogger(ForumTcpConsumerHelper.class);
    /**
     * Reply type that marks a failure; the handle methods treat any other type as success and wrap
     * the "body" field.
     */
    private static final String TCP_ERROR_TYPE = "err";
    private static final String TCP_SEND_TYPE = "send";
    private static final String TCP_MESSAGE_KEY = "message";
    /**
     * Field carrying the remote failure code; replies without it get code 24.
     */
    private static final String TCP_FAILURE_KEY = "failureCode";
    private static final String SERVICE_MESSAGE_HEADER_KEY = "action";
    private static final String FAIL_PARSING_MESSAGE = "Failure in frame parser ";
    public static final String SOCKET_CLOSED = "Socket closed";

    /**
     * Each header is built once in the constructor and sent unchanged with every frame of its
     * kind; its "action" key names the remote method.
     */
    private final JsonObject readHeader;
    private final JsonObject writeHeader;
    private final JsonObject findHeader;
    private final JsonObject invokeServiceHeader;
    private final NetClient tcpClient;
    private final String address;
    private final int port;

    //The HandlerType enum helps to decide which handler to execute depending on the type of request
    private final Map<String, Handler> handlerMap = new HashMap<>();
    /**
     * Both maps are keyed by the same request id string, filled together on send and emptied
     * together on reply or in cleanUp, so a reply finds both its callback and how to decode it.
     */
    private final Map<String, HandlerType> handlerTypeMap = new HashMap<>();
    private Handler drainHandler;
    private Handler exceptionHandler;
    private NetSocket netSocket;
    /**
     * isPaused holds the hysteresis state of writeQueueFull; canCallDrain is set when a pause
     * begins so the drain handler fires once per pause.
     */
    private boolean isPaused = false;
    private boolean canCallDrain = false;
    private boolean connected = false;
    /**
     * Incremented before each send, so ids run "1", "2", and so on; cleanUp resets it to 0.
     */
    private int requestIdentifierCount = 0;
    /**
     * Requests sent but not yet answered: raised on each send, lowered on each parsed frame,
     * compared with the watermarks.
     */
    private int nbrOfPendingRequest = 0;
    private int highWatermark;
    private int lowWatermark;

    /**
     * Builds the client and headers without connecting. A low watermark outside 0 to high falls
     * back to high: with high 300, a low of 50 stays 50, while -1 or 400 becomes 300.
     */
    private ForumTcpConsumerHelper(Vertx vertx, TcpConsumerOptions options) {
        // createForumTcpProxy has already rejected connect timeouts of 0 or less.
        tcpClient = vertx.createNetClient(
                new NetClientOptions()
                        .setConnectTimeout(options.getSocketTimeout())
        );
        address = options.getAddress();
        port = options.getPort();
        this.highWatermark = options.getHighWatermark();

        if(options.getLowWatermark() >= 0 && options.getLowWatermark() <= highWatermark){
            this.lowWatermark = options.getLowWatermark();
        }else{
            this.lowWatermark = highWatermark;
        }

        readHeader = new JsonObject().put(
                SERVICE_MESSAGE_HEADER_KEY, "readObject");
        writeHeader = new JsonObject().put(
                SERVICE_MESSAGE_HEADER_KEY, "writeObject");
        findHeader = new JsonObject().put(
                SERVICE_MESSAGE_HEADER_KEY, "findObject");
        invokeServiceHeader = new JsonObject().put(
                SERVICE_MESSAGE_HEADER_KEY, "invokeService");
        // With the default message timeout of -1 the "timeout" key is left out, so frames carry no
        // timeout of their own.
        if(options.getMessageTimeout() > 0){
            String timeout = "timeout";
            readHeader.put(timeout, options.getMessageTimeout());
            writeHeader.put(timeout, options.getMessageTimeout());
            findHeader.put(timeout, options.getMessageTimeout());
            invokeServiceHeader.put(timeout, options.getMessageTimeout());
        }
    }

    /**
     * Validates the options, then connects and passes the proxy to result only once the socket is
     * up, or passes a failed future. options itself must be non-null because its getters are
     * called before any check.
     */
    public static void createForumTcpProxy(Vertx vertx, TcpConsumerOptions options,
                                           Handler<AsyncResult<ForumTcpConsumer>> result) {
        if(vertx == null || options.getAddress() == null || options.getSocketTimeout() <= 0 ||
                options.getHighWatermark() <= 0){
            result.handle(Future.failedFuture(new IllegalArgumentException(
                    "Vertx instance or address or time out is null or < 0")));
            return;
        }

        new ForumTcpConsumerHelper(vertx, options).connect(result);
    }

    private void connect(Handler<AsyncResult<ForumTcpConsumer>> onConnect) {
        // connected is only true after an earlier success, so a repeat call returns the same
        // instance at once.
        if(connected){
            onConnect.handle(Future.succeededFuture(this));
            return;
        }

        tcpClient.connect(
                port, address, clientConnect -> {
                    if(clientConnect.failed()){
                        // On failure the client is closed so no unused client stays open.
                        tcpClient.close();
                        onConnect.handle(Future.failedFuture(clientConnect.cause()));
                        return;
                    }
                    this.netSocket = clientConnect.result();
                    connected = true;
                    // FrameParser splits the byte stream into frames and passes each decoded JSON
                    // frame, or a parse error, to handleParsedMessage.
                    this.netSocket.handler(new FrameParser(this::handleParsedMessage))
                            .closeHandler(this::handleSocketClose)
                            .exceptionHandler(this::handleSocketException);
                    onConnect.handle(Future.succeededFuture(this));
                }
        );
    }

    /**
     * The frame's "address" is the request id that was sent as reply address, so it selects both
     * the callback and its HandlerType. Both entries are removed, so a second reply with the same
     * id, or one that arrives after cleanUp, is dropped. After the callback runs, callDrain may
     * release paused callers.
     */
    private void handleParsedMessage(AsyncResult<JsonObject> parsedResponse) {
        // The count drops for every parsed frame, whether it parses, carries an address or matches
        // a request.
        this.nbrOfPendingRequest--;
        if(parsedResponse.succeeded()){
            LOG.info("Response received " + parsedResponse.result());
            String id = parsedResponse.result().getString("address");
            if(id == null){
                return;
            }
            Handler handler = handlerMap.remove(id);
            HandlerType handlerType = handlerTypeMap.remove(id);
            if(handler == null) {
                return;
            }
            if(handlerType == null){
                handler.handle(Future.failedFuture(new TcpConsumerException(
                        25,"Null type")));
                callDrain();
                return;
            }
            // Each case builds the response type its method promised; for example, READ yields a
            // ResponseWithObject.
            switch(handlerType){
                case FIND:
                    this.handleFind(parsedResponse.result(), handler);
                    break;
                case READ:
                    this.handleRead(parsedResponse.result(), handler);
                    break;
                case WRITE:
                    this.handleWrite(parsedResponse.result(), handler);
                    break;
                case INVOKE_SERVICE:
                    this.handleInvokeService(parsedResponse.result(), handler);
                    break;
                default:
                    handler.handle(Future.failedFuture(new TcpConsumerException(
                            25,"Unsupported Type")));
                    break;
            }
            callDrain();
        }else{
            LOG.error(FAIL_PARSING_MESSAGE + parsedResponse.cause());
        }
    }

    /**
     * On a socket error, close() shuts both the socket and the client, every waiting callback
     * fails, and then the exception handler is told.
     */
    private void handleSocketException(Throwable throwable) {
        LOG.error("Tcp Socket Error", throwable);
        this.connected = false;
        close();
        cleanUp();
        callException(throwable);
    }

    /**
     * The peer closed the socket, so only the client is closed here.
     */
    private void handleSocketClose(Void unsused) {
        this.connected = false;
        this.tcpClient.close();
        cleanUp();
        callException(new TcpConsumerException(26, SOCKET_CLOSED));
    }

    /**
     * Fails every waiting callback with code 26 and resets the counters and flags. The instance
     * then reads as disconnected, so later calls fail in checkState.
     */
    private void cleanUp() {
        for(Map.Entry<String, Handler> entry: this.handlerMap.entrySet()){
            entry.getValue().handle(Future.failedFuture(new TcpConsumerException(
                    26, SOCKET_CLOSED)));
        }
        this.handlerMap.clear();
        this.handlerTypeMap.clear();
        this.requestIdentifierCount = 0;
        this.nbrOfPendingRequest = 0;
        this.connected = false;
        this.isPaused = false;
    }

    /**
     * See ForumService
     */
    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> handler) {
        // When checkState returns false it has already failed the handler, so nothing is sent.
        if(!checkState(handler)){
            return;
        }

        // The handler is registered before the frame goes out, so even an immediate reply finds
        // it.
        requestIdentifierCount++;
        this.nbrOfPendingRequest++;
        String requestId = String.valueOf(requestIdentifierCount);
        handlerMap.put(requestId, handler);
        handlerTypeMap.put(requestId, HandlerType.READ);
        // The target address is "provider." plus the scope taken from the forum id; the request id
        // goes as the reply address and comes back as the reply's "address".
        FrameHelper.sendFrame(TCP_SEND_TYPE, "provider." + ForumIdHelpers.getScopeFromId(readRequest.getForumId()), requestId,
                this.readHeader, null, new JsonObject().put("readRequest",readRequest.toJson()), this.netSocket);
    }

    /**
     * See ForumService
     */
    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
        if(!checkState(handler)){
            return;
        }

        requestIdentifierCount++;
        this.nbrOfPendingRequest++;
        String requestId = String.valueOf(requestIdentifierCount);
        handlerMap.put(requestId, handler);
        handlerTypeMap.put(requestId, HandlerType.WRITE);
        FrameHelper.sendFrame(TCP_SEND_TYPE, "provider." + ForumIdHelpers.getScopeFromId(writeRequest.getForumId()), requestId,
                this.writeHeader, null, new JsonObject().put("writeRequest",writeRequest.toJson()), this.netSocket);
    }

    /**
     * See ForumService
     */
    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
        if(!checkState(handler)){
            return;
        }

        requestIdentifierCount++;
        this.nbrOfPendingRequest++;
        String requestId = String.valueOf(requestIdentifierCount);
        handlerMap.put(requestId, handler);
        handlerTypeMap.put(requestId, HandlerType.FIND);
        // Find requests go to one fixed aggregator address rather than to a per-forum provider.
        FrameHelper.sendFrame(TCP_SEND_TYPE, "find.aggregator", requestId, this.findHeader, null,
                new JsonObject().put("findRequest", findRequest.toJson()), this.netSocket);
    }

    /**
     * See ForumService
     */
    @Override
    public void invokeService(ServiceRequest serviceRequest,
                              Handler<AsyncResult<ResponseWithServiceReturn>> handler) {
        if(!checkState(handler)){
            return;
        }

        requestIdentifierCount++;
        this.nbrOfPendingRequest++;
        String requestId = String.valueOf(requestIdentifierCount);
        handlerMap.put(requestId, handler);
        handlerTypeMap.put(requestId, HandlerType.INVOKE_SERVICE);
        FrameHelper.sendFrame(TCP_SEND_TYPE, "provider." + ForumIdHelpers.getScopeFromId(serviceRequest.getForumId()),
                requestId, this.invokeServiceHeader, null,
                new JsonObject().put("serviceRequest", serviceRequest.toJson()), this.netSocket);
    }

    /**
     * See ForumService
     */
    @Override
    public void close() {
        // The future from end() is dropped, so callers cannot tell when closing finishes.
        end();
    }

    /**
     * Rejects the call when disconnected (code 26) or when writeQueueFull reports full (code 27);
     * the handler and the exception handler get the same failure. Calling writeQueueFull here also
     * updates the pause state.
     */
    private boolean checkState(Handler handler){
        if(!this.connected){
            Throwable exception = new TcpConsumerException(26, SOCKET_CLOSED);
            handler.handle(Future.failedFuture(exception));
            callException(exception);
            return false;
        }

        if(writeQueueFull()){
            Throwable exception = new TcpConsumerException(27, "Limit reach");
            handler.handle(Future.failedFuture(exception));
            callException(exception);
            return false;
        }

        return true;
    }

    /**
     * The four handle methods differ only in the class that wraps "body"; an "err" reply becomes a
     * TcpConsumerException with its failureCode (default 24) and message.
     */
    private void handleRead(JsonObject parsedResponse, Handler handler) {
        if(TCP_ERROR_TYPE.equals(parsedResponse.getString("type"))){
            handler.handle(Future.failedFuture(new TcpConsumerException(
                    parsedResponse.getInteger(TCP_FAILURE_KEY, 24),
                    parsedResponse.getString(TCP_MESSAGE_KEY))
            ));
        }else{
            handler.handle(Future.succeededFuture(
                    new ResponseWithObject(parsedResponse.getJsonObject("body"))
            ));
        }
    }

    private void handleWrite(JsonObject parsedResponse, Handler handler) {
        if(TCP_ERROR_TYPE.equals(parsedResponse.getString("type"))){
            handler.handle(Future.failedFuture(new TcpConsumerException(
                    parsedResponse.getInteger(TCP_FAILURE_KEY, 24),
                    parsedResponse.getString(TCP_MESSAGE_KEY))
            ));
        }else{
            handler.handle(Future.succeededFuture(
                    new Response(parsedResponse.getJsonObject("body"))
            ));
        }
    }

    private void handleFind(JsonObject parsedResponse, Handler handler) {
        if(TCP_ERROR_TYPE.equals(parsedResponse.getString("type"))){
            handler.handle(Future.failedFuture(new TcpConsumerException(
                    parsedResponse.getInteger(TCP_FAILURE_KEY, 24),
                    parsedResponse.getString(TCP_MESSAGE_KEY))
            ));
        }else{
            handler.handle(Future.succeededFuture(
                    new ResponseWithListOfObject(parsedResponse.getJsonObject("body"))
            ));
        }
    }

    private void handleInvokeService(JsonObject parsedResponse, Handler handler){
        if(TCP_ERROR_TYPE.equals(parsedResponse.getString("type"))){
            handler.handle(Future.failedFuture(new TcpConsumerException(
                    parsedResponse.getInteger(TCP_FAILURE_KEY, 24),
                    parsedResponse.getString(TCP_MESSAGE_KEY))
            ));
        }else{
            handler.handle(Future.succeededFuture(
                    new ResponseWithServiceReturn(parsedResponse.getJsonObject("body"))
            ));
        }
    }

    /**
     * See set Exception handler
     */
    @Override
    public WriteStream exceptionHandler(Handler<Throwable> handler) {
        this.exceptionHandler = handler;

        return this;
    }

    /**
     * See end
     */
    @Override
    public Future<Void> end() {
        Future<Void> closeNetSocketFuture;
        Promise<Void> promise = Promise.promise();
        // Before a connection exists there is no socket, so only the client needs closing.
        if(netSocket != null){
            closeNetSocketFuture = netSocket.close();
        }else{
            closeNetSocketFuture = Future.succeededFuture();
        }

        Future<Void> closeTcpClientFuture = tcpClient.close();
        // join waits for both closes even if one fails; the returned future fails if either one
        // failed.
        CompositeFuture.join(closeNetSocketFuture, closeTcpClientFuture)
                .onSuccess(closed -> promise.complete())
                .onFailure(promise::fail);
        return promise.future();
    }

    /**
     * See setWriteQueueMaxSize
     */
    @Override
    public WriteStream setWriteQueueMaxSize(int i) {
        // Only the high watermark changes; the low watermark chosen at construction stays as it
        // was.
        this.highWatermark = i;

        return this;
    }

    /**
     * See write queue full
     */
    @Override
    public boolean writeQueueFull() {
        // A full socket buffer counts as full without touching the pause state.
        if(netSocket != null && netSocket.writeQueueFull()){
            return true;
        }

        // Once paused, the stream stays full until pending falls to lowWatermark or below. With
        // high 300 and low 100: 300 pending pauses, 250 stays paused, 100 resumes.
        if(isPaused){
            isPaused = this.nbrOfPendingRequest > this.lowWatermark;
        }else{
            isPaused = this.nbrOfPendingRequest >= this.highWatermark;
            // Marks the start of a pause, so callDrain fires once when it ends.
            canCallDrain = isPaused;
        }

        return isPaused;
    }

    /**
     * See drainHandler
     */
    @Override
    public WriteStream drainHandler(Handler<Void> handler) {
        this.drainHandler = handler;

        return this;
    }

    /**
     * See end
     */
    @Override
    public void end(Handler<AsyncResult<Void>> handler) {
        end();
        // The handler gets success as soon as closing starts, without waiting for the close to
        // finish.
        handler.handle(Future.succeededFuture());
    }

    /**
     * See write
     */
    @Override
    public void write(Buffer data, Handler<AsyncResult<Void>> handler) {
        // Raw writes go straight to the socket and bypass the request maps and the pending count.
        this.netSocket.write(data, handler);
    }

    @Override
    public Future<Void> write(Buffer data) {
       return this.netSocket.write(data);
    }

    /**
     * Fires the drain handler only when writeQueueFull now reports not full and a pause had
     * started. canCallDrain is cleared before the call, so a re-entrant check cannot fire it
     * twice.
     */
    private void callDrain(){
        if(drainHandler != null && ! writeQueueFull() && canCallDrain){
            canCallDrain = false;
            drainHandler.handle(null);
        }
    }

    private void callException(Throwable throwable){
        // With no exception handler set, errors reach only the failed callbacks.
        if(exceptionHandler != null){
            exceptionHandler.handle(throwable);
        }
    }

    /**
     * Untyped alias for exceptionHandler.
     */
    public StreamBase setExceptionHandler(Handler handler){
       return exceptionHandler(handler);
    }

    /**
     * Tells handleParsedMessage which response type to build for a reply.
     */
    public enum HandlerType{
        WRITE, READ, FIND, INVOKE_SERVICE;
    }
}
