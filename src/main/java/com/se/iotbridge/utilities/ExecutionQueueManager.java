package com.se.iotbridge.utilities;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The purpose of this class is to limit to a maximum of n calls the concurrent execution of a function which takes a parameter.
 * Only one pending execution is kept for a given parameter, and only one execution runs at a time for a given key.
 *
 * @param <E> Return of the executed function
 * @param <T> Parameter for the function - it is identified using its toString method
 */
public final class ExecutionQueueManager<E, T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionQueueManager.class);
    private final int maxConcurrentExecution;
    private final FunctionInterface<E, T> function;
    private final boolean stopOnError;
    private boolean hasError = false;

    /**
     * Keyed by the argument's toString, so an equal argument joins the already pending call;
     * insertion order gives FIFO selection.
     */
    private final Map<String, Context> pendingExecutions = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Guarded only by the synchronized methods of this class.
     */
    private final Set<String> currentExecutions = new HashSet<>();
    private final Vertx vertx;

    public interface FunctionInterface<E, T> {
        Future<E> run(T param);
    }

    public ExecutionQueueManager(Vertx vertx, int maxConcurrentExecution, FunctionInterface<E, T> function) {
        this(vertx, maxConcurrentExecution, function, false);
    }

    public ExecutionQueueManager(Vertx vertx, int maxConcurrentExecution, FunctionInterface<E, T> function, boolean stopOnError) {
        this.vertx = vertx;
        this.maxConcurrentExecution = maxConcurrentExecution;
        this.function = function;
        this.stopOnError = stopOnError;
    }

    /**
     * A second call with the same argument text returns the first caller's future and ignores its
     * key.
     */
    public Future<E> execute(String key, T arg) {
        Context c = pendingExecutions.computeIfAbsent(arg.toString(), k -> new Context(Promise.promise(), key, arg));
        executeNext();
        return c.promise.future();
    }

    private synchronized void executeNext() {
        if (hasError) {
            cancelAllPendingExecution();
            return;
        }
        // The limit counts distinct keys running, not calls.
        if (currentExecutions.size() >= maxConcurrentExecution || pendingExecutions.isEmpty()) {
            return;
        }

        // Picks the oldest pending entry whose key is not already running, so one key never runs
        // twice at once.
        Optional<String> optionalNextDeviceId;
        synchronized (pendingExecutions) {
            optionalNextDeviceId = pendingExecutions.keySet().stream()
                    .filter(d -> !currentExecutions.contains(pendingExecutions.get(d).key))
                    .findFirst();
        }

        if (optionalNextDeviceId.isEmpty()) {
            // Execution of all task already started
            LOGGER.debug("No more pending execution");
        } else {
            String nextDeviceId = optionalNextDeviceId.get();
            currentExecutions.add(pendingExecutions.get(nextDeviceId).key);
            // The entry stays in the pending map while running, so a duplicate request during the
            // run shares this result.
            function.run(pendingExecutions.get(nextDeviceId).argument).transform(res -> {
                Context executionContext = pendingExecutions.get(nextDeviceId);
                executionContext.handleResult(res);
                pendingExecutions.remove(nextDeviceId);
                if (res.failed()) {
                    LOGGER.debug("Execution fails: ", res.cause());
                }
                // Once set, the next executeNext fails every pending promise.
                synchronized (this) {
                    hasError = hasError || (stopOnError && res.failed());

                    currentExecutions.remove(executionContext.key);
                }
                // Asynchronous execution of other pending query
                vertx.executeBlocking(v -> executeNext());
                return Future.succeededFuture();
            });
        }
    }

    /**
     * Pending promises fail with the same message; running entries were already removed from the
     * map.
     */
    private synchronized void cancelAllPendingExecution() {
        hasError = true;
        pendingExecutions.forEach((key, context) -> context.promise.tryFail("Execution stopped because an error occurs"));
        pendingExecutions.clear();
    }

    private class Context {
        Promise<E> promise;
        String key; // Key for the Set<String> of current Execution
        T argument; // Specific argument

        public Context(Promise<E> promise, String key, T arg) {
            this.promise = promise;
            this.key = key;
            this.argument = arg;
        }

        public void handleResult(AsyncResult<E> res) {
            if (res.succeeded()) {
                promise.tryComplete(res.result());
            } else {
                promise.tryFail(res.cause());
            }
        }
    }
}
