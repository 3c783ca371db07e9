/*
 * Chains several forum services behind one ForumService, trying them in priority order until one
 * gives a usable answer. Services are registered into a shared list kept sorted by priority. Read,
 * write and invoke each walk that list with one iterator through a recursive future chain, moving
 * on when a service fails, returns null or answers with a status ending in the invalid-class
 * status. Reads of comma-separated ids fan out into one chained read per id and merge the results
 * into a single JSON reply. One instance is shared through getBaseForumService.
 */
package com.se.iotbridge.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class ForumServiceCollection implements ForumService {
    private static final String NO_SERVICE_READ = "No forum service can read: ";
    private static final String NO_SERVICE_WRITE = "No forum service can write to: ";
    private static final String NO_SERVICE_INVOKE = "No forum service can invoke: ";
    private static final String AVAILABLE_SERVICE_NAMES = "Available service names: {0}";
    private static final Logger LOGGER = LoggerFactory.getLogger(ForumServiceCollection.class);
    private static final String VALUES_TAG = "values";
    private static final String STD_ERR = "Std/Err/";
    private static final String APP_ERR = "App/Err/";
    private static final String APP_INF_NO_DATA = "App/Inf/NoData";

    private static ForumServiceCollection forumServiceCollection;

    /**
     * Lower values sort first, so HIGHEST is tried before every other level; List.sort is stable,
     * so services with equal priority keep their registration order.
     */
    public enum ServicePriority {
        HIGHEST(Integer.MIN_VALUE),
        HIGH(0),
        MEDIUM(500),
        LOW(1000),
        LOWEST(Integer.MAX_VALUE);

        private final int val;

        ServicePriority(int val) {
            this.val = val;
        }

        int getValue() {
            return val;
        }
    }

    public enum ServiceReturnedStatus {
        SERVICE_STD_ERR(STD_ERR),
        SERVICE_APP_ERR(APP_ERR),
        SERVICE_APP_INF_NO_DATA(APP_INF_NO_DATA);

        final String val;

        ServiceReturnedStatus(String val) {
            this.val = val;
        }

        /**
         * True when the status contains any of the three markers anywhere in it, so for example
         * "App/Inf/NoData" counts as an error even though it is informational.
         */
        static boolean hasErrorStatus(String status) {
            return Arrays.stream(ServiceReturnedStatus.values())
                    .anyMatch(x -> status.contains(x.val));
        }
    }

    /**
     * List of the services. The list is sorted by the priority of the services.
     */
    private final List<ForumServiceEntry> services = new ArrayList<>();


    /**
     * Protected rather than private, so the shared instance is normally obtained through
     * getBaseForumService.
     */
    protected ForumServiceCollection() {
        // No public constructor
    }

    /**
     * Register a service
     *
     * @param service  the service
     * @param priority The priority of the service
     */
    public void registerForumService(ForumService service, ServicePriority priority) {

        // Sorting after each add keeps the list ordered for the iterators taken in read, write and
        // invoke, which hold the same lock while they start.
        synchronized (services) {
            services.add(new ForumServiceEntry(service, priority));
            services.sort(Comparator.comparingInt(ForumServiceEntry::getPriority));
        }
    }

    public static synchronized ForumServiceCollection getBaseForumService() {
        if (forumServiceCollection == null) {
            forumServiceCollection = new ForumServiceCollection();
        }
        return forumServiceCollection;
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResponse) {
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResponse)) {
            return;
        }
        // Example: forum id "a,b" becomes two reads for "a" and "b", answered as
        // {"values":{"a":{...},"b":{...}},"status":<STD_INF_OK>}; ids are not trimmed, so "a, b"
        // reads " b".
        if(readRequest.getForumId().contains(",")){
            JsonObject response = new JsonObject().put(VALUES_TAG, new JsonObject());
            // Each per-id request uses the internal role and goes to readSingleObject directly, so
            // only the outer request passes the permission check; an id whose read fails is logged
            // and left out of values.
            List<Future> forumIdsResponses = Arrays.stream(readRequest.getForumId().split(","))
                    .map(forumId -> readSingleObject(
                            new ReadRequest(forumId, readRequest.getStereotype(), readRequest.getRelationInclusionCode(),
                                    "Internal", RequestReference.INTERNAL_ROLES))
                            .onSuccess(success -> response.getJsonObject(VALUES_TAG).put(forumId, success.toJson()))
                            .onFailure(fail -> LOGGER.error(fail.getMessage())))
                    .collect(Collectors.toList());
            // onComplete runs whichever way the composite ends, and the status is set to
            // STD_INF_OK regardless of how many ids were found.
            CompositeFuture.all(forumIdsResponses).onComplete(result -> {
                response.put("status", ForumStatusEnum.STD_INF_OK.getStatusName());
                ForumServiceUtility.respondReadObjects(readResponse, response);
            });
            return;
        }
        readSingleObject(readRequest)
                .onSuccess(serviceResponse -> {
                    // A service's response is passed through as is, including the not-found status
                    // produced when no service could read the id.
                    readResponse.handle(Future.succeededFuture(serviceResponse));
                })
                .onFailure(failedResponse -> ForumServiceUtility.respondReadStatus(readResponse,
                        ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName()));
    }

    private Future<ResponseWithObject> tryReadWithNextForumService(Iterator<ForumServiceEntry> it, ReadRequest readRequest) {
        // Reaching the end of the list is reported as a succeeded future with a not-found status,
        // so callers see it through onSuccess, not onFailure.
        if (!it.hasNext()) {
            final String failure = NO_SERVICE_READ + readRequest.getForumId();
            logContextOnFailure(failure);
            return Future.succeededFuture(new ResponseWithObject(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName(), null));
        }
        // The same iterator is advanced at every step, so each registered service is tried at most
        // once per request; the chain ends at the first non-null response whose status does not
        // end with the invalid-class status, and a failed future also moves on to the next
        // service.
        return it.next().getService().readObjectWithoutCustomErrorResponse(readRequest)
                .compose(response -> {
                    if (null != response && !response.getStatus().endsWith(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName())) {
                        return Future.succeededFuture(response);
                    } else {
                        return tryReadWithNextForumService(it, readRequest);
                    }
                })
                .recover(failure -> {
                    LOGGER.debug("Read response error : {0}", failure.getMessage());
                    return tryReadWithNextForumService(it, readRequest);
                });
    }

    private Future<ResponseWithObject> readSingleObject(final ReadRequest readRequest) {
        // The lock covers getting the iterator and starting the first service call; later steps of
        // the chain run in future callbacks after this block has returned.
        synchronized (services) {
            Iterator<ForumServiceEntry> it = services.iterator();
            return tryReadWithNextForumService(it, readRequest);
        }
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        if (!ForumServiceUtility.checkUpdatePermissionAndRespondErrorIfNotPermitted(writeRequest, writeResponse)) {
            return;
        }
        synchronized (services) {
            Iterator<ForumServiceEntry> it = services.iterator();
            // Unlike read and invoke, running out of services yields a failed future here, which
            // lands in onFailure and is answered with a not-found status.
            tryWriteWithNextForumService(it, writeRequest)
                    .onSuccess(response -> writeResponse.handle(Future.succeededFuture(response)))
                    .onFailure(failure -> ForumServiceUtility.respondUpdateStatus(writeResponse,
                            ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName()));
        }
    }

    private Future<Response> tryWriteWithNextForumService(Iterator<ForumServiceEntry> it, WriteRequest writeRequest) {
        if (!it.hasNext()) {
            final String failure = NO_SERVICE_WRITE + writeRequest.getForumId();
            logContextOnFailure(failure);
            return Future.failedFuture(failure);
        }
        return it.next().getService().writeObjectWithoutCustomErrorResponse(writeRequest)
                .compose(response -> {
                    if (null != response && !response.getStatus().endsWith(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName())) {
                        return Future.succeededFuture(response);
                    } else {
                        return tryWriteWithNextForumService(it, writeRequest);
                    }
                })
                .recover(failure -> {
                    LOGGER.debug("Write object response error : {0}", failure.getMessage());
                    return tryWriteWithNextForumService(it, writeRequest);
                });
    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
        // Finding is not delegated to any registered service: every find is answered at once with
        // an invalid-request status.
        handler.handle(Future.succeededFuture(new ResponseWithListOfObject(
                ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName(), null)));
    }

    @Override
    public void invokeService(ServiceRequest request, Handler<AsyncResult<ResponseWithServiceReturn>> handler) {
        if (!ForumServiceUtility.checkInvokePermissionAndRespondErrorIfNotPermitted(request, handler)) {
            return;
        }
        synchronized (services) {
            Iterator<ForumServiceEntry> it = services.iterator();
            // Running out of services gives a not-found response through onSuccess, not the
            // internal-error status below.
            tryInvokeWithNextForumService(it, request)
                    .onSuccess(response -> handler.handle(Future.succeededFuture(response)))
                    .onFailure(failure -> ForumServiceUtility.respondServiceStatus(handler,
                            ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName()));
        }
    }

    private Future<ResponseWithServiceReturn> tryInvokeWithNextForumService(Iterator<ForumServiceEntry> it,
                                                                            ServiceRequest request) {
        if (!it.hasNext()) {
            final String failure = NO_SERVICE_INVOKE + request.getForumId();
            logContextOnFailure(failure);
            return Future.succeededFuture(new ResponseWithServiceReturn(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName(), null, null));
        }
        // Same fall-through rule as the read chain: null, an invalid-class status or a failed
        // future hands the request to the next service.
        return it.next().getService().invokeServiceWithoutCustomErrorResponse(request)
                .compose(response -> {
                    if (null != response && !response.getStatus().endsWith(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName())) {
                        return Future.succeededFuture(response);
                    } else {
                        return tryInvokeWithNextForumService(it, request);
                    }
                })
                .recover(failure -> {
                    LOGGER.debug("Service response error : {0}", failure.getMessage());
                    return tryInvokeWithNextForumService(it, request);
                });
    }

    /**
     * Does nothing; registered services are not closed from here.
     */
    @Override
    public void close() {
    }

    private void logContextOnFailure(final String failure) {
        // Builds the list of registered service class names only when debug logging is on, then
        // always logs the failure itself at error level.
        if (LOGGER.isDebugEnabled()) {
            final String serviceNames = services.stream()
                    .map(service -> service.getService().getClass().getSimpleName())
                    .collect(Collectors.joining(","));
            LOGGER.debug(AVAILABLE_SERVICE_NAMES, serviceNames);
        }
        LOGGER.error(failure);
    }

    /**
     * Pairs a registered service with its priority; getPriority exposes the enum's integer value
     * as the sort key used in registerForumService.
     */
    private static class ForumServiceEntry {
        private final ForumService service;
        private final ServicePriority priority;

        ForumServiceEntry(ForumService service, ServicePriority priority) {
            this.service = service;
            this.priority = priority;
        }

        ForumService getService() {
            return service;
        }

        int getPriority() {
            return priority.getValue();
        }
    }
}
