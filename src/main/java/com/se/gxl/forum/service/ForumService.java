/*
 * Sets out the forum service contract that Vert.x code generation turns into an event-bus proxy,
 * plus Future-returning wrappers that run on the caller's side. Each abstract method takes a
 * request and a callback. createProxy and createProxyWithOptions return the generated
 * ForumServiceVertxEBProxy, which carries those calls to a service registered at the given
 * address. The @GenIgnore default methods wrap a callback method in a Promise and pass its result
 * through one of two adapters. handleAsyncResponse turns an error status into a failed Future;
 * handleAsyncResponseWithoutCustomErrorResponse passes every reply through. getRelatedObjects is
 * built on readObject and finishes through ForumServiceHelpers.
 */
package com.se.gxl.forum.service;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.GetRelatedRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfRelation;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;

import io.vertx.codegen.annotations.GenIgnore;
import io.vertx.codegen.annotations.ProxyClose;
import io.vertx.codegen.annotations.ProxyGen;
import io.vertx.codegen.annotations.VertxGen;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.ReplyException;

@ProxyGen
@VertxGen
public interface ForumService {
    /**
     * Interface fields are implicitly static and final, so one logger is shared by every
     * implementation.
     */
    @GenIgnore
    final Logger LOG = LoggerFactory.getLogger(ForumService.class);

    /**
     * The proxy holds no service logic: each call becomes an event-bus message to address, so a
     * service must be registered there for replies to arrive.
     */
    static ForumService createProxy(Vertx vertx, String address) {
        return new ForumServiceVertxEBProxy(vertx, address);
    }

    /**
     * Same as createProxy, but every send uses options, for example a custom send timeout or
     * headers.
     */
    static ForumService createProxyWithOptions(Vertx vertx, String address, DeliveryOptions options) {
        return new ForumServiceVertxEBProxy(vertx, address, options);
    }

    /**
     * Callback form carried over the event bus; the readObject Future variants below both funnel
     * into it.
     */
    void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> handler);

    @GenIgnore
    default Future<ResponseWithObject> readObject(ReadRequest readRequest) {
        Promise<ResponseWithObject> outputPromise = Promise.promise();
        readObject(readRequest, ar -> handleAsyncResponse(ar, outputPromise));
        return outputPromise.future();
    }

    @GenIgnore
    default Future<ResponseWithObject> readObjectWithoutCustomErrorResponse(ReadRequest readRequest) {
        Promise<ResponseWithObject> outputPromise = Promise.promise();
        readObject(readRequest, ar -> handleAsyncResponseWithoutCustomErrorResponse(ar, outputPromise));
        return outputPromise.future();
    }

    void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler);

    @GenIgnore
    default Future<Response> writeObject(WriteRequest writeRequest) {
        Promise<Response> outputPromise = Promise.promise();
        writeObject(writeRequest, ar -> handleAsyncResponse(ar, outputPromise));
        return outputPromise.future();
    }

    @GenIgnore
    default Future<Response> writeObjectWithoutCustomErrorResponse(WriteRequest writeRequest) {
        Promise<Response> outputPromise = Promise.promise();
        writeObject(writeRequest, ar -> handleAsyncResponseWithoutCustomErrorResponse(ar, outputPromise));
        return outputPromise.future();
    }

    void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler);

    @io.vertx.codegen.annotations.GenIgnore
    default Future<ResponseWithListOfObject> findObject(FindRequest findRequest) {
        Promise<ResponseWithListOfObject> outputPromise = Promise.promise();
        findObject(findRequest, ar -> handleAsyncResponse(ar, outputPromise));
        return outputPromise.future();
    }

    /**
     * Function to get related object. The returned relation could be a reference.
     *
     * @param getRelatedRequest related request with direction to filter of relation name of the related object
     * @param handler           the handler for response.
     */
    default void getRelatedObjects(GetRelatedRequest getRelatedRequest,
                                   Handler<AsyncResult<ResponseWithListOfRelation>> handler) {
        // The relation direction is converted to a relation code and passed as the third
        // ReadRequest argument, with null in the second. User and roles are copied over from the
        // related request.
        readObject(new ReadRequest(getRelatedRequest.getForumId(), null,
                        ForumServiceHelpers.getRelationCodeFromRelationDirection(getRelatedRequest.getDirection()),
                        getRelatedRequest.getUser(), getRelatedRequest.getRoles()),
                ar -> {
                    if (ar.succeeded()) {
                        ResponseWithObject response = ar.result();
                        // An error status is reported as a succeeded Future whose relation
                        // response keeps only the status, not as a failure, so direct callers must
                        // check the status.
                        if (ForumStatusEnum.isErrorCode(response.getStatus())) {
                            handler.handle(
                                    Future.succeededFuture(new ResponseWithListOfRelation(response.getStatus(), null, null))
                            );
                        } else {
                            // if it is reference
                            if (getRelatedRequest.isReference()) {
                                // The return below stops the non-reference path from also running
                                // and calling handler a second time.
                                handler.handle(Future.succeededFuture(
                                        ForumServiceHelpers.buildReferencedGetRelatedResponse(getRelatedRequest, response)
                                ));
                                return;
                            }
                            // Passes this so the helper can work with the same service, and hands
                            // it handler; this method does not complete handler on this path.
                            ForumServiceHelpers.buildNoReferencedGetRelatedResponse(getRelatedRequest, response, this, handler);
                        }
                    } else {
                        // Failed reads, such as a timeout or no consumer at the address, stay
                        // failures.
                        handler.handle(Future.failedFuture(ar.cause()));
                    }
                }
        );
    }

    @io.vertx.codegen.annotations.GenIgnore
    default Future<ResponseWithListOfRelation> findObject(GetRelatedRequest getRelatedRequest) {
        Promise<ResponseWithListOfRelation> outputPromise = Promise.promise();
        getRelatedObjects(getRelatedRequest, ar -> handleAsyncResponse(ar, outputPromise));
        return outputPromise.future();
    }

    void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> handler);

    @io.vertx.codegen.annotations.GenIgnore
    default Future<ResponseWithServiceReturn> invokeService(ServiceRequest serviceRequest) {
        Promise<ResponseWithServiceReturn> outputPromise = Promise.promise();
        invokeService(serviceRequest, ar -> handleAsyncResponse(ar, outputPromise));
        return outputPromise.future();
    }

    @io.vertx.codegen.annotations.GenIgnore
    default Future<ResponseWithServiceReturn> invokeServiceWithoutCustomErrorResponse(ServiceRequest serviceRequest) {
        Promise<ResponseWithServiceReturn> outputPromise = Promise.promise();
        invokeService(serviceRequest, ar -> handleAsyncResponseWithoutCustomErrorResponse(ar, outputPromise));
        return outputPromise.future();
    }

    @io.vertx.codegen.annotations.GenIgnore
    default <T extends Response> void handleAsyncResponse(AsyncResult<T> ar, Promise<T> promise) {
        if (ar.succeeded()) {
            if (ar.cause() instanceof ReplyException) {
                promise.fail(ar.cause());
            } else if (ForumStatusEnum.isErrorCode(ar.result().getStatus())) {
                // For example, a reply with an error status becomes promise.fail(status), and the
                // response object is dropped.
                promise.fail(ar.result().getStatus());
            } else {
                promise.complete(ar.result());
            }
        } else {
            promise.fail(ar.cause());
        }
    }

    @GenIgnore
    default <T extends Response> void handleAsyncResponseWithoutCustomErrorResponse(AsyncResult<T> ar, Promise<T> promise) {
        if (ar.succeeded()) {
            promise.complete(ar.result());
        } else {
            promise.fail(ar.cause());
        }
    }

    @ProxyClose
    void close();
}
