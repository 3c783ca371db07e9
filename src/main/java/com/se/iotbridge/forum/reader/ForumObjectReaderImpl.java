package com.se.iotbridge.forum.reader;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.RetryTimer;
import com.se.iotbridge.forum.cache.FIFOCache;
import com.se.iotbridge.utilities.StringUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ForumObjectReaderImpl implements ForumObjectReader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForumObjectReaderImpl.class);

    public static final String FAILED_TO_READ = "Failed to read ";
    public static final String ERROR = " => error : ";
    /**
     * Shared by every call and mutable: each read sets relation, stereotype and forum ID on it, so
     * a setting left by one call carries into the next unless overwritten.
     */
    protected final ReadRequest.ReadBuilder requestBuilder;
    private final ForumService forumConsumer;
    public static final String CSV_SEPARATOR = ",";
    public static final String OVERFLOW_ERROR = "Std/Err/SocketOverflow";
    public static final String STATUS_TAG = "status";
    public static final String STATUS_OK = "Std/Inf/Ok";
    /**
     * IDs per multi-read request; parallelRead splits each batch into chunks of this size and
     * sends them at once.
     */
    public static final int MULTI_READ_MAX_REQUESTS = 20;
    /**
     * IDs per batch; batches of one scope run one after another, so at most 25 requests of 20 are
     * in flight per scope list.
     */
    public static final int MULTI_READ_MAX_REQUESTS_AT_ONCE = 500;
    private static final int MAXIMUM_CACHE_CAPACITY = 1000;
    private final Vertx vertx;
    private final FIFOCache<String, JsonObject> localCache = new FIFOCache<>(MAXIMUM_CACHE_CAPACITY);

    public ForumObjectReaderImpl(ForumService forumConsumer){
        // Without a Vertx, readObjectWithRetries builds its RetryTimer with null, so only the
        // other constructor supports retries.
        this.vertx = null;
        this.forumConsumer = forumConsumer;
        this.requestBuilder = new ReadRequest.ReadBuilder();
        requestBuilder.setUser("Internal");
        requestBuilder.setRoles(RequestReference.INTERNAL_ROLES);
    }

    public ForumObjectReaderImpl(Vertx vertx, ForumService forumConsumer){
        this.vertx = vertx;
        this.forumConsumer = forumConsumer;
        this.requestBuilder = new ReadRequest.ReadBuilder();
        requestBuilder.setUser("Internal");
        requestBuilder.setRoles(RequestReference.INTERNAL_ROLES);
    }

    /**
     * Read on Forum with the inclusion code collector as the default value ("in-out")
     *
     * @param forumId Object Forum ID
     * @return A Future containing the forum object as its value.
     */
    @Override
    public Future<JsonObject> readObject(String forumId) {
        // The called overload resets the stereotype to the default.
        return readObject(forumId, Relation.IN_OUT_RELATION);
    }

    /**
     * Read on Forum
     *
     * @param forumId Object Forum ID
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @param stereotype Stereotype to include
     * @return A Future containing the forum object as its value.
     */
    @Override
    public synchronized Future<JsonObject> readObject(String forumId, Relation relationInclusionCode, Stereotype stereotype) {
        requestBuilder.setRelationInclusionCode(relationInclusionCode);
        requestBuilder.setStereotype(stereotype);
        return executeReadRequest(forumId);
    }

    /**
     * Read on Forum with the given inclusion code
     *
     * @param forumId Object Forum ID
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @return A Future containing the forum object as its value.
     */
    @Override
    public synchronized Future<JsonObject> readObject(String forumId, Relation relationInclusionCode) {
        requestBuilder.setRelationInclusionCode(relationInclusionCode);
        // Resets the stereotype to the default.
        requestBuilder.setStereotype(Stereotype.DEFAULT_STEREOTYPE);
        return executeReadRequest(forumId);
    }

    private boolean isRecoverableError(String error) {
        // Only an invalid-class status or a socket overflow is retried; any other failure ends the
        // read.
        return error != null && (error.endsWith(ERROR + ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName()) ||
                error.endsWith(ERROR + OVERFLOW_ERROR));
    }

    /**
     * Recursive: each recoverable failure schedules another attempt through the same timer until
     * hasNext is false, and the one promise is completed exactly once.
     */
    protected synchronized void readObjectWithRetries(String forumId, Relation relationInclusionCode, Promise<JsonObject> promise, RetryTimer retryTimer) {
        requestBuilder.setRelationInclusionCode(relationInclusionCode);
        requestBuilder.setStereotype(Stereotype.DEFAULT_STEREOTYPE);
        executeReadRequest(forumId)
                .onSuccess(promise::complete)
                .onFailure( failure -> {
                    // Matches on the failure message, which executeReadRequest builds as text
                    // ending with the status.
                    if (isRecoverableError(failure.getMessage()) && retryTimer.hasNext()) {
                        retryTimer.delay(handler -> readObjectWithRetries(forumId, relationInclusionCode, promise, retryTimer));
                    } else {
                        promise.fail(failure);
                    }
                } );
    }

    /**
     * Read on Forum, retrying several times if necessary.
     * @param forumId Object Forum ID
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @return A Future containing the forum object as its value.
     */
    @Override
    public Future<JsonObject> readObjectWithRetries(String forumId, Relation relationInclusionCode) {
        // A new timer per call, so the retry budget is not shared between reads.
        RetryTimer retryTimer = new RetryTimer(vertx);
        Promise<JsonObject> promise = Promise.promise();
        readObjectWithRetries(forumId, relationInclusionCode, promise, retryTimer);
        return promise.future();
    }

    /**
     * Perform a multi read request on the forum.
     *
     * @param forumIds A set of forum ID to read.
     * @return A Future containing a list of ResponseWithObjects.
     */
    @Override
    public Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds) {
        return readObjects(forumIds, Relation.IN_OUT_RELATION);
    }
    
    /**
     * Perform a multi-read request on the forum and return a map with the forumId being the key and ResponseWithObject being the value of the result
     *
     * @param forumIds A set of forum ID to read.
     * @return A Future containing a map of ForumId as key and ResponseWithObject as its value.
     */
    @Override
    public Future<Map<String, ResponseWithObject>> readObjectsAndReturnResponseWithObject(Set<String> forumIds) {
        return readObjects(forumIds, Relation.IN_OUT_RELATION).map(responseWithObjects -> {
            Map<String, ResponseWithObject> mapForumIdValue = new HashMap<>();
            responseWithObjects.forEach(responseWithObjectsValue -> {
                // Adding only the success response
                if (responseWithObjectsValue.getValue().getStatus().equals(ForumStatusEnum.STD_INF_OK.getStatusName())) {
                    // Only OK entries are kept; an ID with any other status is simply absent from
                    // the map.
                    mapForumIdValue.put(responseWithObjectsValue.getForumId(), responseWithObjectsValue.getValue());
                }});
            return mapForumIdValue;
        });
    }

    /**
     * Perform a multi-read request on the forum and return a map with the forumId being the key and the JsonObject of the result as the value
     *
     * @param forumIds A set of forum ID to read.
     * @return A future containing a map of ForumId as key and JsonObject as its value
     */
    @Override
    public Future<Map<String, JsonObject>> readObjectsAndReturnResponseValue(Set<String> forumIds) {
        return readObjects(forumIds, Relation.IN_OUT_RELATION)
                .map(ForumObjectReaderImpl::getStringJsonObjectMap);
    }
    public static Map<String, JsonObject> getStringJsonObjectMap(List<ResponseWithObjects> responseWithObjects) {
        Map<String, JsonObject> mapForumIdValue = new HashMap<>();
        responseWithObjects.forEach( responseWithObjectsValue -> {
            // Adding only the success response
            if (ForumStatusEnum.isErrorCode(responseWithObjectsValue.getValue().getStatus())) return;
            Optional<JsonObject> jsonObjectValue = ForumServiceUtility.findFirstJsonObjectFromJsonObject(responseWithObjectsValue.getValue().getValue());
            jsonObjectValue.ifPresent(entries -> {
                // A repeated forum ID replaces the earlier value; the returned previous value is
                // not used.
                JsonObject object = mapForumIdValue.put(responseWithObjectsValue.getForumId(), entries);
            });
        });
        return mapForumIdValue;
    }

    /**
     * Perform a multi read request on the forum.
     *
     * @param forumIds A set of forum ID to read.
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @return A Future containing a list of ResponseWithObjects.
     */
    @Override
    public Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds, Relation relationInclusionCode) {
        return readObjects(forumIds, relationInclusionCode, Stereotype.DEFAULT_STEREOTYPE);
    }

    /**
     * Perform a multi read request on the forum.
     * @param forumIds A set of forum ID to read.
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @param stereotype Stereotype to include
     * @return A Future containing a list of ResponseWithObjects.
     */
    @Override
    public synchronized Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds, Relation relationInclusionCode, Stereotype stereotype) {
        List<ResponseWithObjects> returnValues = new ArrayList<>();
        List<List<String>> orderByScope = getRequestsOrderedByScope(forumIds, relationInclusionCode, stereotype);
        if(orderByScope.isEmpty()) {
            // Completes with an empty list when no IDs were given.
            return Future.succeededFuture(returnValues);
        }

        try {
            // Sort each scope list
            orderByScope.forEach(Collections::sort);
            // loop each scope
            return CompositeFuture.join(orderByScope.stream()
                    .flatMap(scope -> StringUtils.splitListToSizeLimit(scope).stream())
                    .map(scope -> {
                        // split up list if the request(s) exceed the 500/read
                        Iterator<List<String>> subLists = Partition.ofSize(scope, MULTI_READ_MAX_REQUESTS_AT_ONCE).iterator();
                        List<ResponseWithObjects> tempResValues = new ArrayList<>();
                        // returnValues is a plain ArrayList appended to from each batch callback.
                        return recursiveRead(subLists, tempResValues).onSuccess(returnValues::addAll);
                    }).collect(Collectors.toList())
            ).onFailure( fail -> LOGGER.error("Fail to read forum objects : {0}",fail.getMessage(), fail)).transform( complete -> {
                // Fails only when nothing at all was read; a partial result succeeds and the
                // unread IDs are just missing.
                if (returnValues.isEmpty()) {
                    return Future.failedFuture("Failed to get all the forum IDs (" + forumIds + ") in the multi request.");
                } else {
                    return Future.succeededFuture(returnValues);
                }
            });
        }catch (ArrayIndexOutOfBoundsException e) {
            return Future.failedFuture(e);
        }
    }

    /**
     * Groups IDs so one multi-read request holds IDs of a single scope, the text up to and
     * including the first colon; for example "a:1" and "a:2" share the scope "a:".
     */
    List<List<String>> getRequestsOrderedByScope(Set<String> forumIds, Relation relationInclusionCode, Stereotype stereotype) {
        requestBuilder.setRelationInclusionCode(relationInclusionCode);
        // A null stereotype keeps whatever the builder already holds.
        if(stereotype != null) requestBuilder.setStereotype(stereotype);
        // split by scope
        List<String> scopes = forumIds.stream()
                .filter(scope -> scope.contains(":") && !scopeThatNotAllowMultiread(scope))
                .map(scope -> scope.substring(0, scope.indexOf(":") + 1))
                .distinct()
                .collect(Collectors.toList());

        List<List<String>> orderByScope = scopes.stream().map(scope -> forumIds.stream()
                .filter(forumId -> forumId.startsWith(scope)).collect(Collectors.toList()))
                .collect(Collectors.toList());
        List<String> listOfForumIdWithNoScope = forumIds.stream()
                .filter(scope -> !scope.contains(":") && !scopeThatNotAllowMultiread(scope))
                .collect(Collectors.toList());

        List<String> listScopeForSingleRead = forumIds.stream()
                .filter(this::scopeThatNotAllowMultiread)
                .collect(Collectors.toList());

        // Add to their own list
        if (!listScopeForSingleRead.isEmpty()) listScopeForSingleRead.forEach( singleRead -> {
            // Each ID that may not be multi-read goes alone in its own list, which executeRequests
            // turns into a single read.
            orderByScope.add(Collections.singletonList(singleRead));
        });
        // IDs without a colon are grouped together in one final list.
        if (!listOfForumIdWithNoScope.isEmpty()) orderByScope.add(listOfForumIdWithNoScope);
        return orderByScope;
    }

    // Forum IDs with this prefix are read one by one instead of in a multi read
    boolean  scopeThatNotAllowMultiread(String forumId) {
        return forumId.startsWith("edge_application");
    }

    /**
     * Reads the batches one after another; transform continues after a failed batch too, so a
     * failure skips only that batch.
     */
    private Future<List<ResponseWithObjects>> recursiveRead(Iterator<List<String>> objectsToRead, List<ResponseWithObjects> returnValues) {
        if (objectsToRead.hasNext()) {
            return parallelRead(objectsToRead.next())
                    .onSuccess(returnValues::addAll)
                    .transform(complete -> recursiveRead(objectsToRead, returnValues));
        }
        return Future.succeededFuture(returnValues);
    }

    private Future<List<ResponseWithObjects>> parallelRead(List<String> objectsToRead) {
        List<ResponseWithObjects> returnValues = new ArrayList<>();
        // loop in each item and create a partition of size 'MULTI_READ_MAX_REQUESTS'
        List<List<String>> subLists = Partition.ofSize(objectsToRead, MULTI_READ_MAX_REQUESTS);

        return CompositeFuture.join(subLists.stream()
                .map(listForumIds ->
                        // make a read request to the server
                        executeRequests(listForumIds)
                                .onSuccess(returnValues::addAll)
                                .onFailure( fail -> LOGGER.debug("Fail to read parallel forum objects : {0}",fail.getMessage(), fail))
                ).collect(Collectors.toList()))
                .transform(complete -> Future.succeededFuture(returnValues));
    }

    private Future<List<ResponseWithObjects>> executeRequests(List<String> objectIds) {
        // A one-ID chunk goes through the single read, and its result is wrapped with an OK status
        // to match the multi-read entry shape.
        if (objectIds.size() == 1) {
            return executeReadRequest(objectIds.get(0))
                    .map( result -> Collections.singletonList(
                            new ResponseWithObjects(objectIds.get(0), new JsonObject()
                                    .put("value", result)
                                    .put(STATUS_TAG, STATUS_OK)))
                    );
        }else {
            return executeReadRequests(objectIds);
        }
    }

    /**
     * Synchronized because the builder is shared by callers on several threads; the reads that set
     * relation and stereotype before building hold the same lock.
     */
    protected synchronized ReadRequest createReadRequest(String forumId) {
        return requestBuilder.setForumId(forumId).build();
    }

    protected Future<List<ResponseWithObjects>> executeReadRequests(List<String> objectIds) {
        // Several IDs are sent as one comma-joined forum ID, for example "a:1,a:2".
        String forumId = String.join(CSV_SEPARATOR, objectIds);
        return forumConsumer.readObject(createReadRequest(forumId))
                .compose(result -> {
                    Optional<List<ResponseWithObjects>> valueObject = getValueObjects(result);
                    return valueObject.map(Future::succeededFuture).orElseGet(() -> {
                        String failureMsg = FAILED_TO_READ + forumId + ERROR + result.getStatus();
                        return Future.failedFuture(failureMsg);
                    });
                });
    }

    /**
     * Get the value objects from the forum response.
     *
     * @param response response from forum.
     * @return Values of the response.
     */
    protected Optional<List<ResponseWithObjects>> getValueObjects(ResponseWithObject response) {
        if (response == null || ForumStatusEnum.isErrorCode(response.getStatus()) || response.getValues() == null) {
            return Optional.empty();
        } else {
            return Optional.of(response.getValues());
        }
    }

    protected Future<JsonObject> executeReadRequest(String forumId) {
        return forumConsumer.readObject(createReadRequest(forumId))
                .compose(result -> {
                    Optional<JsonObject> valueObject = getValueObject(result);
                    return valueObject.map(Future::succeededFuture).orElseGet(() -> {
                        String failureMsg = FAILED_TO_READ + forumId + ERROR + result.getStatus();
                        return Future.failedFuture(failureMsg);
                    });
                });
    }

    protected Future<JsonObject> executeReadRequestWithCache(String forumId) {
        // Only successful reads are cached; failures always go back to the forum. FIFOCache holds
        // at most 1000 entries.
        Optional<JsonObject> cacheValue = localCache.get(forumId);
        return cacheValue.map(Future::succeededFuture)
                .orElseGet(() -> forumConsumer.readObject(createReadRequest(forumId))
                        .compose(result -> {
                            Optional<JsonObject> valueObject = getValueObject(result);
                            return valueObject.map(Future::succeededFuture).orElseGet(() -> {
                                String failureMsg = FAILED_TO_READ + forumId + ERROR + result.getStatus();
                                return Future.failedFuture(failureMsg);
                            });
                        }).onSuccess(valueObject -> {
                            localCache.put(forumId, valueObject);
                        }));
    }

    /**
     * Get the value object from the forum response.
     *
     * @param response response from forum.
     * @return Value of the response.
     */
    protected Optional<JsonObject> getValueObject(ResponseWithObject response) {
        if (response == null || ForumStatusEnum.isErrorCode(response.getStatus()) || response.getValue() == null) {
            return Optional.empty();
        } else {
            return Optional.of(response.getValue());
        }
    }
}
