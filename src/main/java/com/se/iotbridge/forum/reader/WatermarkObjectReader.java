/*
 * Deduplicates and throttles forum object reads. Each read is keyed by an object id or a
 * comma-joined id list, and wrapped with its start time and a promise. The wrapped reads are
 * queued per key in pendingRequests. A waiter is written to an InboundBuffer only when it cannot
 * join a non-empty queue; the forum consumer pauses and resumes that buffer through its overflow
 * and drain handlers. The buffer handler sends one forum read per entry, and its completion
 * removes the key's queue and settles every waiter in it. Multi-id reads are sorted, chunked and
 * batched on top of this path.
 */
package com.se.iotbridge.forum.reader;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.iotbridge.utilities.StringUtils;

import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.impl.future.PromiseImpl;
import io.vertx.core.json.JsonObject;
import io.vertx.core.streams.impl.InboundBuffer;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

@SuppressWarnings("PMD.ImmutableField")
public class WatermarkObjectReader extends ForumObjectReaderImpl {
    /**
     * Prefix of the failure messages built by executeReadRequest and executeReadRequests.
     */
    public static final String FAILED_TO_READ = "Failed to read ";
    /**
     * Passed into every WrappedRequest built here; when true, no waiter ever ages out.
     */
    private final boolean noTimeout;
    /**
     * In milliseconds, because isWithinTimeLimit compares it with differences of
     * System.currentTimeMillis; used by every overload that takes no timeout.
     */
    public static final int STANDARD_DELAY = 60_000;
    public static final int EXTENDED_DELAY = 120_000;
    /**
     * High-water mark given to the InboundBuffer.
     */
    private static final int MAX_OVERFLOW = 50;
    /**
     * Checked with a strict greater-than, so a request is refused only once 10_001 keys (or
     * buffered entries) already exist.
     */
    private static final int MAX_REQUEST_LIMIT = 10_000;


    // Wrapper class used to handle timeout
    private static final class WrappedRequest {

        final ReadRequest readRequest;
        /**
         * Epoch milliseconds taken when the wrapper is created, not when the forum read is sent.
         */
        final long requestTime;
        private final Promise<ResponseWithObject> responsePromise;
        private final boolean noTimeOut;
        /**
         * Age limit in milliseconds; ignored when noTimeOut is true.
         */
        private final int timeoutDelay;

        WrappedRequest(ReadRequest readRequest, long requestTime,
                       Promise<ResponseWithObject> responsePromise,
                       boolean noTimeOut, int timeoutDelay) {
            this.readRequest = readRequest;
            this.requestTime = requestTime;
            this.responsePromise = responsePromise;
            this.noTimeOut = noTimeOut;
            this.timeoutDelay = timeoutDelay;
        }

        Promise<ResponseWithObject> getResponsePromise() {
            return responsePromise;
        }

        ReadRequest getReadRequest() {
            return readRequest;
        }

        /**
         * Example: requestTime 1_000, now 61_000 and delay 60_000 give 60_000 < 60_000, which is
         * false, so the waiter has aged out exactly at the delay.
         */
        boolean isWithinTimeLimit() {
            return noTimeOut || (Math.abs(System.currentTimeMillis() - requestTime) < timeoutDelay);
        }
    }


    private static final Logger LOGGER = LoggerFactory.getLogger(WatermarkObjectReader.class);
    private final Context context;
    private final ForumService forumConsumer;
    /**
     * Incremented when the buffer handler sends a read and decremented when its response is
     * processed, so it tracks tx-total minus rx-total.
     */
    private final AtomicLong txInflightCount = new AtomicLong(0);
    private final AtomicLong rxTotalCount = new AtomicLong(0);
    private final AtomicLong txTotalCount = new AtomicLong(0);
    private final AtomicLong rxSuccessCount = new AtomicLong(0);
    private final AtomicLong rxFailedCount = new AtomicLong(0);
    /**
     * Counted both when a response finds an aged waiter and when stale waiters are pruned before
     * joining a queue.
     */
    private final AtomicLong rxOutsideTimeLimitCount = new AtomicLong(0);
    /**
     * Each entry is a one-key map from the request key to the waiter that triggered the forum
     * read.
     */
    private final InboundBuffer<Map<String, WrappedRequest>>
            readRequestInboundBuffer;
    /**
     * Key to all waiters sharing one in-flight forum read; the queue is removed when that read's
     * response is processed.
     */
    private final ConcurrentMap<String,
            ConcurrentLinkedQueue<WrappedRequest>> pendingRequests = new ConcurrentHashMap<>();

    public WatermarkObjectReader(ZmqForumRepository forumConsumer, Context context) {
        this(forumConsumer, context, false);
    }

    public WatermarkObjectReader(ZmqForumRepository forumConsumer, Context context, boolean noTimeout) {
        super(forumConsumer);
        this.forumConsumer = forumConsumer;
        this.context = context;
        // Lets the forum consumer stop and restart delivery from the buffer when its own outbound
        // side overflows or drains.
        forumConsumer.setOverflowHandlers(this::overFlowHandler, this::drainHandler);
        // InboundBuffer is bound to this context, so writes to it are posted onto the context.
        readRequestInboundBuffer = new InboundBuffer<>(this.context, MAX_OVERFLOW);
        readRequestInboundBuffer.handler(this::readRequestBufferHandler);
        this.noTimeout = noTimeout;
    }

    private void overFlowHandler(Void unused) {
        readRequestInboundBuffer.pause();
        LOGGER.debug("readRequestInboundBuffer pausing...");
    }

    private void drainHandler(Void unused) {
        readRequestInboundBuffer.resume();
        LOGGER.debug("readRequestInboundBuffer resuming...");
    }

    /**
     * Sends the forum read for one buffered entry; the waiter's promise is settled later through
     * the key's queue, which also holds it.
     */
    private void readRequestBufferHandler(
            Map<String, WrappedRequest> requestPromiseMap) {
        // Entries come from a singleton map, so the first key is the only key; an empty map only
        // logs an error and sends nothing.
        Optional<String> requestId = requestPromiseMap.keySet().stream().findFirst();
        if (requestId.isPresent()) {
            WrappedRequest request =
                    requestPromiseMap.get(requestId.get());
            txInflightCount.incrementAndGet();
            txTotalCount.incrementAndGet();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("thread-id"
                        + Thread.currentThread().getId() + getCounterDiagnostic()
                        + "inbound buffer size:" + readRequestInboundBuffer.size() +
                        "pending request count:" + pendingRequests.size());
            }
            // The response is matched back by key, so every waiter that joined the queue meanwhile
            // receives this same result.
            forumConsumer.readObject(request.getReadRequest()).onComplete(
                    result -> processForumResponse(requestId.get(), result));
        } else {
            LOGGER.error("Empty read request on buffer");
        }
    }


    private void processForumResponse(String requestId, AsyncResult<ResponseWithObject> result) {
        ConcurrentLinkedQueue<WrappedRequest> allPendingRequests;
        if (pendingRequests.containsKey(requestId)) {
            // remove can still return null if another thread removed the key after containsKey,
            // hence the null checks below.
            allPendingRequests = pendingRequests.remove(requestId);

        } else {
            // No queue for the key: nothing is settled, but the counters still move.
            allPendingRequests = new ConcurrentLinkedQueue<>();
        }
        try {
            rxTotalCount.incrementAndGet();
            txInflightCount.decrementAndGet();
            if (result.succeeded()) {
                rxSuccessCount.incrementAndGet();
            } else {
                LOGGER.warn("MISSING-DATA-5:- Error receiving forumRequests : " + requestId + ":" + result.cause());
                rxFailedCount.incrementAndGet();
            }
            if (allPendingRequests != null) {
                checkAllPendingRequests(result, allPendingRequests);
            } else {
                LOGGER.warn("MISSING-DATA-6:- all pending requests are null " +
                        " for forumRequests : " + requestId);
            }
        } catch (Exception ex) {
            LOGGER.error("MISSING-DATA-1:- Error receiving forumRequests" + ex.getMessage(), ex);
            // tryFail leaves waiters already settled by checkAllPendingRequests untouched.
            processFailedRequests(allPendingRequests);
        } finally {
            if (allPendingRequests != null) {
                // Emptying the removed queue means any code still holding a reference to it sees
                // no waiters.
                allPendingRequests.clear();
            }

            // The two-argument remove deletes only if the key still maps to this same queue, so a
            // fresh queue created for a newer read of the key is kept.
            pendingRequests.remove(requestId, allPendingRequests);
        }
    }

    /**
     * A forum failure still completes each timely waiter successfully, with a ResponseWithObject
     * carrying the error message and no object, so callers detect it from the response content;
     * aged waiters are failed instead.
     */
    private void checkAllPendingRequests(AsyncResult<ResponseWithObject> result, ConcurrentLinkedQueue<WrappedRequest> allPendingRequests) {
        allPendingRequests.forEach(temp -> {
            if (temp.isWithinTimeLimit()) {
                if (result.succeeded()) {
                    temp.getResponsePromise().tryComplete(result.result());
                } else {
                    temp.getResponsePromise().tryComplete(
                            new ResponseWithObject(result.cause().getMessage(), null));
                }
            } else {
                rxOutsideTimeLimitCount.incrementAndGet();
                temp.getResponsePromise().tryFail("Request aged out");
            }
        });
    }

    /**
     * Each counter is read separately, so the snapshot is not atomic across counters.
     */
    public String getCounterDiagnostic() {
        return " current edge-apps forum comm snapshot : "
                + "tx-in-flight:"
                + txInflightCount.get() + " tx-total:"
                + txTotalCount.get()
                + " rx-total:" + rxTotalCount.get() + " rx-success-total:"
                + rxSuccessCount.get() + " rx-failed-total:" + rxFailedCount.get() + " rx-out-of-time-limit-total:"
                + rxOutsideTimeLimitCount.get() + "internal-diag, pending-requests size: "
                + pendingRequests.size() + ",inbound-buffer-size:"
                + readRequestInboundBuffer.size() +
                "inbound-buffer-state paused:"
                + readRequestInboundBuffer.isPaused();
    }

    /**
     * The joined string is the dedup key, so only identical id lists in the same order share one
     * in-flight read; a null result reports status UNKNOWN.
     */
    protected Future<List<ResponseWithObjects>> executeReadRequests(List<String> objectIds, int timeoutDelay) {
        String objectId = String.join(",", objectIds);
        return queueReadRequest(objectId, timeoutDelay).compose(
                result -> {
                    Optional<List<ResponseWithObjects>> valueObject = getValueObjects(result);
                    if (valueObject.isPresent()) {
                        return Future.succeededFuture(valueObject.get());
                    }
                    return Future.failedFuture(FAILED_TO_READ + objectId
                            + " => error : " + (
                            result == null ? "UNKNOWN" : result.getStatus())
                    );
                }
        );
    }

    /**
     * Sets the stereotype on the inherited requestBuilder; the ReadRequest is built synchronously
     * inside this call through createWrappedRequest, and the lock is shared with the synchronized
     * readObjects. Dedup is by id only, so a caller can join a read already queued under the same
     * id.
     */
    public synchronized Future<JsonObject> readObject(String objectId, int timeoutDelay) {
        requestBuilder.setStereotype(Stereotype.DEFAULT_STEREOTYPE);
        return executeReadRequest(objectId, timeoutDelay);
    }

    @Override
    protected Future<JsonObject> executeReadRequest(String objectId) {
        return executeReadRequest(objectId, STANDARD_DELAY);
    }

    protected Future<JsonObject> executeReadRequest(String objectId, int timeoutDelay) {
        return queueReadRequest(objectId, timeoutDelay).compose(
                result -> {
                    // The result is handled on the reader's context, so callers' handlers run
                    // there whichever thread completed the forum read.
                    Optional<JsonObject> valueObject = getValueObject(result);
                    Promise<JsonObject> returnPromise = new PromiseImpl<>();
                    context.runOnContext(x -> {
                        if (valueObject.isPresent()) {
                            returnPromise.complete(valueObject.get());
                        } else {
                            // A null result means nothing was received, so the message carries no
                            // status.
                            if (null != result) {
                                returnPromise.fail(FAILED_TO_READ + objectId
                                        + " => error : " + result.getStatus());
                            } else {
                                returnPromise.fail(FAILED_TO_READ + objectId + " : no result object");
                            }
                        }
                    });
                    return returnPromise.future();
                }
        );
    }

    /**
     * Used only on the exception path of processForumResponse; a null queue is ignored.
     */
    private void processFailedRequests(ConcurrentLinkedQueue<WrappedRequest> requests) {
        if (requests != null) {
            requests.forEach(temp -> temp.getResponsePromise().
                    tryFail("failed due to exception for id:" + temp.getReadRequest().getForumId()));
        }
    }

    private Future<ResponseWithObject> queueReadRequest(String objectId, int timeoutDelay) {
        // Counts distinct keys, not waiters, so one key with many joined waiters counts once.
        if (pendingRequests.size() > MAX_REQUEST_LIMIT) {
            return Future.failedFuture("Max taxiing request reached, request for "
                    + objectId + " will be dropped");
        }
        if (readRequestInboundBuffer.size() > MAX_REQUEST_LIMIT) {
            return Future.failedFuture("Inbound-max taxiing request reached, request for "
                    + objectId + " will be dropped");
        }
        // Joins the in-flight read when its queue still has a live waiter; otherwise falls through
        // and issues a new forum read for the same key.
        if (pendingRequests.containsKey(objectId)) {
            Future<ResponseWithObject> existingObject = processExistingRequest(objectId);
            if (existingObject != null) {
                return existingObject;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("WARNING-1: existing queue is empty sending "
                        + objectId + getCounterDiagnostic());
            }
        }
        WrappedRequest wrappedRequest = createWrappedRequest(objectId, noTimeout, timeoutDelay);
        // compute adds the new waiter to the existing queue for the id, or to a new one when none
        // exists, so this call never replaces an existing queue.
        pendingRequests.compute(objectId, (key, value) -> {
            ConcurrentLinkedQueue<WrappedRequest> pendingRequestList
                    = value != null ? value : new ConcurrentLinkedQueue<>();
            pendingRequestList.add(wrappedRequest);
            return pendingRequestList;
        });
        // The returned future is handed out before this posted write runs.
        context.runOnContext(runOnContext ->
                readRequestInboundBuffer.write(Collections.singletonMap(objectId, wrappedRequest)));
        return wrappedRequest.getResponsePromise().future();
    }

    /**
     * Returns a future for a new waiter added to the key's queue, or null when there is nothing
     * left to join.
     */
    private Future<ResponseWithObject> processExistingRequest(String objectId) {
        if (pendingRequests.containsKey(objectId)) {
            ConcurrentLinkedQueue<WrappedRequest> requests = pendingRequests.get(objectId);
            if (requests == null) {
                requests = new ConcurrentLinkedQueue<>();
            }
            // Pruning fails and removes aged waiters first, so a queue holding only stale waiters
            // counts as empty and triggers a fresh read.
            processStaleRequests(requests);

            int count = requests.size();
            if (count > 0) {
                WrappedRequest request = requests.peek();
                // The queue can be emptied concurrently between size and peek.
                if (request == null) {
                    return null;
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("duplicate request for "
                            + objectId + " count-" + count
                            + " requested before" + (System.currentTimeMillis() -
                            request.requestTime)
                            + "inbound buffer" + readRequestInboundBuffer.size() + getCounterDiagnostic());
                }
                // The new waiter takes the timeoutDelay of the queue's head, not the delay passed
                // to queueReadRequest.
                WrappedRequest newRequest = createWrappedRequest(objectId, noTimeout, request.timeoutDelay);
                // computeIfPresent returns null when the key was removed meanwhile by a processed
                // response; the caller then issues a new read.
                if (pendingRequests.computeIfPresent(objectId, (key, queue) -> {
                    queue.add(newRequest);
                    return queue;
                }) == null) {
                    return null;
                }
                return newRequest.getResponsePromise().future();
            }
        }
        return null;
    }

    /**
     * Example: with a 60_000 ms delay, a waiter created 70_000 ms ago is failed with its forum id
     * in the message, counted and removed, while a 5_000 ms old one stays.
     */
    private void processStaleRequests(ConcurrentLinkedQueue<WrappedRequest> requests) {
        ConcurrentLinkedQueue<WrappedRequest> staleRequests = new ConcurrentLinkedQueue<>();
        requests.forEach(temp -> {
            if (!temp.isWithinTimeLimit()) {
                staleRequests.add(temp);
                rxOutsideTimeLimitCount.incrementAndGet();
                temp.getResponsePromise().tryFail("Request aged out at request : "
                        + temp.getReadRequest().getForumId());
            }
        });
        if (!staleRequests.isEmpty()) {
            // Removal happens after iteration so the queue is not changed while forEach walks it.
            requests.removeAll(staleRequests);
        }
    }

    /**
     * Each call gets its own promise and ReadRequest, stamped with the current time.
     */
    private WrappedRequest createWrappedRequest(String objectId, boolean noTimeOut, int timeoutDelay) {
        Promise<ResponseWithObject> queuePromise = Promise.promise();
        ReadRequest readRequest = createReadRequest(objectId);
        return new WrappedRequest(readRequest, System.currentTimeMillis(), queuePromise, noTimeOut, timeoutDelay);
    }

    @Override
    public Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds) {
        // Defaults to the IN_OUT relation and then to the RT stereotype with STANDARD_DELAY.
        return readObjects(forumIds, Relation.IN_OUT_RELATION);
    }

    @Override
    public Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds, Relation relation) {
        return readObjects(forumIds, STANDARD_DELAY, relation, Stereotype.RT_STEREOTYPE);
    }

    @Override
    public Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds, Relation relation, Stereotype stereotype) {
        return readObjects(forumIds, STANDARD_DELAY, relation, stereotype);
    }

    @Override
    public Future<Map<String, JsonObject>> readObjectsAndReturnResponseValue(Set<String> forumIds) {
        // Uses the DEFAULT stereotype, unlike the other overloads, and reshapes the list into a
        // map through the inherited helper.
        return readObjects(forumIds, STANDARD_DELAY, Relation.IN_OUT_RELATION, Stereotype.DEFAULT_STEREOTYPE)
                .map(ForumObjectReaderImpl::getStringJsonObjectMap);
    }

    /**
     * Ids are grouped by scope, and each group is sorted, which also makes joined batch keys
     * consistent. Groups are split by StringUtils, then cut into chunks of 500 that run one after
     * another. Within a chunk, batches of 20 run in parallel. Separate scope groups run
     * concurrently. The result fails only when no response at all was gathered, so partial results
     * count as success. An empty grouping succeeds with an empty list.
     */
    public synchronized Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds, Integer timeout, Relation relation, Stereotype stereotype) {
        // Shared accumulator filled by every scope group's success callback; its emptiness alone
        // decides the outcome below.
        List<ResponseWithObjects> returnValues = new ArrayList<>();
        List<List<String>> orderByScope = getRequestsOrderedByScope(forumIds, relation, stereotype);
        if (orderByScope.isEmpty()) {
            return Future.succeededFuture(returnValues);
        }
        try {
            // Sorts each group in place, so the lists returned by getRequestsOrderedByScope must
            // be mutable.
            orderByScope.forEach(Collections::sort);
            return CompositeFuture.join(
                            orderByScope.stream().flatMap(scope ->
                                    StringUtils.splitListToSizeLimit(scope).stream()
                            ).map(scope -> {
                                        // Example using the sizes in the doc comment: a 1_200-id
                                        // piece left whole by the split becomes chunks of 500, 500
                                        // and 200, each paired with the same timeout for
                                        // recursiveRead.
                                        Iterator<AbstractMap.SimpleEntry<Integer, List<String>>> subLists = Partition.ofSize(scope, MULTI_READ_MAX_REQUESTS_AT_ONCE).stream()
                                                .map(list -> new AbstractMap.SimpleEntry<>(timeout, list))
                                                .iterator();
                                        List<ResponseWithObjects> tempResValues = new ArrayList<>();
                                        return recursiveRead(subLists, tempResValues)
                                                .onSuccess(returnValues::addAll);
                                    }
                            ).collect(Collectors.toList()))
                    .onFailure(fail -> LOGGER.error("Fail to read forum objects : {0}", fail.getMessage(), fail))
                    .transform(complete -> {
                        // join has already waited for every group, so this runs whether or not any
                        // group failed.
                        if (returnValues.isEmpty()) {
                            return Future.failedFuture("Failed to get all the forum IDs ("
                                    + forumIds + ") in the multi request.");
                        }
                        return Future.succeededFuture(returnValues);
                    });
        } catch (ArrayIndexOutOfBoundsException e) {
            // Only this exception type becomes a failed future; any other exception thrown while
            // building the futures propagates to the caller.
            return Future.failedFuture(e);
        }
    }

    /**
     * Reads chunks one after another by recursing in transform, so a failed chunk does not stop
     * the next; the accumulated list is returned once the iterator is exhausted.
     */
    private Future<List<ResponseWithObjects>> recursiveRead(Iterator<AbstractMap.SimpleEntry<Integer,
            List<String>>> objectsToRead, List<ResponseWithObjects> returnValues) {
        if (objectsToRead.hasNext()) {
            AbstractMap.SimpleEntry<Integer, List<String>> obj = objectsToRead.next();
            return parallelRead(obj.getValue(), obj.getKey())
                    .onSuccess(returnValues::addAll)
                    .transform(complete -> recursiveRead(objectsToRead, returnValues));
        }
        return Future.succeededFuture(returnValues);
    }


    /**
     * Batches run concurrently; transform turns any outcome into success with whatever batches
     * delivered, so failures surface only as missing entries.
     */
    private Future<List<ResponseWithObjects>> parallelRead(List<String> objectsToRead, int delay) {
        List<ResponseWithObjects> returnValues = new ArrayList<>();
        List<List<String>> subLists = Partition.ofSize(objectsToRead, MULTI_READ_MAX_REQUESTS);
        return CompositeFuture.join(subLists.stream().map(listForumIds ->
                        executeRequests(listForumIds, delay).onSuccess(returnValues::addAll)
                                .onFailure(fail -> LOGGER.debug("Fail to read parallel forum objects : {0}",
                                        fail.getMessage(), fail)))
                .collect(Collectors.toList()))
                .transform(complete -> Future.succeededFuture(returnValues));
    }

    private Future<List<ResponseWithObjects>> executeRequests(List<String> objectIds, int timeoutDelay) {
        // Example: a batch of ["a"] is read as a single object and wrapped as one
        // ResponseWithObjects whose JSON holds the value and status Std/Inf/Ok; two or more ids go
        // out as one joined multi-read.
        if (objectIds.size() == 1) {
            return executeReadRequest(objectIds.get(0), timeoutDelay).map(result ->
                    Collections.singletonList(new ResponseWithObjects(objectIds.get(0),
                            new JsonObject().
                                    put("value", result).put("status", "Std/Inf/Ok"))));
        }
        return executeReadRequests(objectIds, timeoutDelay);
    }
}
