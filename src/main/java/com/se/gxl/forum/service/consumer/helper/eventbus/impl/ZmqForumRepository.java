package com.se.gxl.forum.service.consumer.helper.eventbus.impl;

import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;

/**
 * This is implementation of a forum repository that a forum object will use to
 * interact with a storage backend.
 *
 * The methods calls are proxied over the event bus to the verticle listening
 * on the given vertx topic (by default
 * {@link ZmqForumRepository#ZMQ_CLIENT_VERTX_TOPIC}). Pending requests are
 * tracked to detect an overflow of the zmq socket.
 * 
 *
 */
public class ZmqForumRepository implements ForumService {

  private final ForumService sendToZmqVerticle;

  public static final String ZMQ_CLIENT_VERTX_TOPIC = "vertx.verticle.zmq";
  private final OverflowWatchDog overflowWatchdog;
  /**
   * Status returned instead of sending while the watchdog is draining.
   */
  private static final String OVERFLOW_ERROR = "Std/Err/SocketOverflow";

  /**
   *
   * @param vertx       the vertx instance.
   * @param vertxTopic  the vertx topic the requests are sent to
   * @param diagnostics the diagnostics updated for each request, may be null
   */
  public ZmqForumRepository(Vertx vertx, final String vertxTopic, final ConsumerDiagnostics diagnostics) {
    // The same 45 s timeout and "jzc0" codec as the consumer helper. A timed-out request still
    // counts as answered in handleResponse.
    DeliveryOptions deliveryOptions = new DeliveryOptions()
        .setSendTimeout(45 * 1000).setCodecName("jzc0");
    // The service is an EventBus service as the ForumRepository but using vertx
    // topic

    this.sendToZmqVerticle = ForumService.createProxyWithOptions(vertx, vertxTopic, deliveryOptions);
    // The topic doubles as the socket id in watchdog logs.
    this.overflowWatchdog = new OverflowWatchDog(vertxTopic, diagnostics);
  }

  /**
   * Define the high and low watermark that will trigger overflow acknowledgement
   * 
   * @param lowLevel  the nbr of message pending that will trigger the
   *                  "end of overflow state"
   * @param highLevel the nbr of message pending that will trigger a
   *                  "overflow state"
   */
  public void setOverflowWatermarks(final int lowLevel, final int highLevel) {
    overflowWatchdog.setWatermarkLevels(lowLevel, highLevel);
  }

  /**
   * Define the high watermark {@code highLevel} under which we are not in
   * overflow stage and more than which we are. The low watermark is set to
   * {@code highLevel - 1}.
   * 
   * @param highLevel the nbr of message pending that will trigger a
   *                  "overflow state"
   */
  public void setOverflowWatermarks(final int highLevel) {
    // With low at high - 1, draining ends after a single reply. For example, 200 overflows at 200
    // pending and resumes at 199. An invalid level such as 2000 keeps high at 1000, and low is
    // then clamped to 999.
    setOverflowWatermarks(highLevel - 1, highLevel);
  }

  /**
   * Either handler may be null; the watchdog skips a null handler.
   */
  public void setOverflowHandlers(Handler<Void> overflowHandler, Handler<Void> overflowEndingHandler) {
    overflowWatchdog.onSocketOverflow(overflowHandler);
    overflowWatchdog.onOverflowEnding(overflowEndingHandler);
  }

  @Override
  public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> handler) {
    // While draining, the request is neither sent nor counted. The caller gets a succeeded result
    // with OVERFLOW_ERROR immediately.
    if (overflowWatchdog.isDraining()) {
      handler.handle(Future.succeededFuture(new ResponseWithObject(OVERFLOW_ERROR, null)));
    } else {
      // Counted before sending, so this request can itself trigger the overflow handler; it is
      // still sent.
      overflowWatchdog.messageSent();
      sendToZmqVerticle.readObject(readRequest, res -> handleResponse(handler, res));
    }
  }

  @Override
  public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
    if (overflowWatchdog.isDraining()) {
      handler.handle(Future.succeededFuture(new Response(OVERFLOW_ERROR)));
    } else {
      overflowWatchdog.messageSent();
      sendToZmqVerticle.writeObject(writeRequest, res -> handleResponse(handler, res));
    }
  }

  @Override
  public void invokeService(ServiceRequest serviceRequest,
      Handler<AsyncResult<ResponseWithServiceReturn>> handler) {
    if (overflowWatchdog.isDraining()) {
      handler.handle(Future.succeededFuture(new ResponseWithServiceReturn(OVERFLOW_ERROR, null, null)));
    } else {
      overflowWatchdog.messageSent();
      sendToZmqVerticle.invokeService(serviceRequest, res -> handleResponse(handler, res));
    }
  }

  @Override
  public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
    if (overflowWatchdog.isDraining()) {
      handler.handle(Future.succeededFuture(new ResponseWithListOfObject(OVERFLOW_ERROR, null)));
    } else {
      overflowWatchdog.messageSent();
      sendToZmqVerticle.findObject(findRequest, res -> handleResponse(handler, res));
    }
  }

  /**
   * Every reply, successful or failed, must decrement pending, or draining would never end. The
   * watchdog is updated before the caller's handler, so isDraining already reflects this reply.
   */
  private <T extends Response> void handleResponse(Handler<AsyncResult<T>> handler, AsyncResult<T> response) {
    overflowWatchdog.receivedMessage();
    handler.handle(response);

  }

  /**
   * The proxy and watchdog hold nothing to release here.
   */
  @Override
  public void close() {
  }

}
