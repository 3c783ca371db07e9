/*
 * Routes forum service calls over the Vert.x event bus. Read, write and invoke requests go to a
 * service address built from the scope in the request's forum id, while every find request goes
 * through one shared aggregator proxy. A failed transport result is turned into a succeeded result
 * carrying the internal-error status, so callers always get a succeeded AsyncResult and must check
 * the response status for errors.
 */
package com.se.gxl.forum.service.consumer.helper.eventbus.impl;

import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumIdHelpers;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;

/**
 * This class provide a ForumService like functions that will dispatch the query
 * to the forum service determined by the forumId or the scope.
 * 
 * Note that for each request a new ServiceProxy will be created.
 * 
 *
 */
public class ForumEventBusConsumerHelper implements ForumService {


  private final Vertx vertx;
  /**
   * Created once in the constructor and reused for every findObject call, unlike the per-call
   * proxies of the other operations.
   */
  private final ForumService findServiceProxy;
  /**
   * Shared by the per-call proxies built in readObject, writeObject and invokeService; the find
   * proxy is created without these options.
   */
  private final DeliveryOptions deliveryOptions;

  public ForumEventBusConsumerHelper(Vertx vertx) {
    this.vertx = vertx;
    // Send timeout is 45 000 ms, so a call whose reply takes longer completes as a failure and is
    // mapped to the internal-error response.
    deliveryOptions = new DeliveryOptions().setSendTimeout(45_000).setCodecName("jzc0");
    findServiceProxy = ForumService.createProxy(vertx, "find.aggregator");
  }

  @Override
  public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> handler) {
    String scope = ForumIdHelpers.getScopeFromId(readRequest.getForumId());
    // A new proxy is built on each call because the target address depends on the request's forum
    // id.
    ForumService propagateTo = ForumService.createProxyWithOptions(vertx,
        ForumServiceHelpers.buildServiceAddressFromScope(scope), deliveryOptions);
    propagateTo.readObject(readRequest, asyncReadObjectFunction -> {
      if (asyncReadObjectFunction.succeeded()) {
        handler.handle(asyncReadObjectFunction);
      } else {
        // The failure cause is dropped; only the internal-error status name reaches the caller,
        // with a null object.
        handler.handle(Future.succeededFuture(new ResponseWithObject(
            ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName(), null)));
      }
    });
  }

  @Override
  public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
    String scope = ForumIdHelpers.getScopeFromId(writeRequest.getForumId());
    ForumService propagateTo = ForumService.createProxyWithOptions(vertx,
        ForumServiceHelpers.buildServiceAddressFromScope(scope), deliveryOptions);
    propagateTo.writeObject(writeRequest, asyncWriteObjectFunction -> {
      if (asyncWriteObjectFunction.succeeded()) {
        handler.handle(asyncWriteObjectFunction);
      } else {
        handler.handle(Future.succeededFuture(new Response(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName())));
      }
    });
  }

  @Override
  public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
    // No scope lookup here: find requests carry no forum id routing and all go to the fixed
    // aggregator address.
    findServiceProxy.findObject(findRequest, asyncFindRequest -> {
      if (asyncFindRequest.succeeded()) {
        handler.handle(asyncFindRequest);
      } else {
        handler.handle(Future.succeededFuture(
            new ResponseWithListOfObject(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName(), null)));
      }
    });
  }

  @Override
  public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> handler) {
    String scope = ForumIdHelpers.getScopeFromId(serviceRequest.getForumId());
    ForumService propagateTo = ForumService.createProxyWithOptions(vertx,
        ForumServiceHelpers.buildServiceAddressFromScope(scope), deliveryOptions);
    propagateTo.invokeService(serviceRequest, asyncInvokeServiceFunction -> {
      if (asyncInvokeServiceFunction.succeeded()) {
        handler.handle(asyncInvokeServiceFunction);
      } else {
        // Both extra response fields are null on failure, so callers must check the status before
        // reading them.
        handler.handle(Future.succeededFuture(new ResponseWithServiceReturn(
            ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName(), null, null)));
      }
    });
  }

  /**
   * Holds nothing to release; proxies created per call are never closed here.
   */
  @Override
  public void close() {
    
    
  }
}
