package com.se.iotbridge.utilities;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.impl.NoStackTraceThrowable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * Proposes to execute a function with one or several retry based on the exception type
 */
public final class RetryManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryManager.class);
    /**
     * Up to four retries, waiting 30 s, 45 s, 2 min and 2 min, about 5.25 minutes in all.
     */
    private static final List<Long> DEFAULT_DELAYS = Arrays.asList(30_000L, 45_000L, 120_000L, 120_000L);
    private static RetryManager instance;
    private final Vertx vertx;

    private RetryManager(Vertx vertx) {
        this.vertx = vertx;
    }

    /**
     * Initialize the RetryManager once using the given vertx
     *
     * @param vertx Vertx instance
     */
    public static void init(Vertx vertx) {
        // Calling again replaces the instance; getInstance returns null before init.
        instance = new RetryManager(vertx);
    }

    /**
     * @return the retry manager
     */
    public static RetryManager getInstance() {
        return instance;
    }

    /**
     * Add a new function to launch with a list of time between the call
     *
     * @param name     Name of the function to execute
     * @param function Function to execute inside the RetryManager
     * @param delays   List of period of time in ms
     * @param <E>      Type of the future
     * @return Future associated to the call of the function
     */
    public <E> Future<E> execute(String name, Supplier<Future<E>> function, List<Long> delays) {
        Promise<E> promise = Promise.promise();
        // The list is copied because retries consume it.
        tryExecute(name, function, promise, new ArrayList<>(delays), delays.size());
        return promise.future();
    }

    /**
     * Add a new function to launch with the default list of time between the call
     *
     * @param name     Name of the function to execute
     * @param function Function to execute inside the RetryManager
     * @param <E>      Type of the future
     * @return Future associated to the call of the function
     */
    public <E> Future<E> execute(String name, Supplier<Future<E>> function) {
        return execute(name, function, new ArrayList<>(DEFAULT_DELAYS));
    }

    /**
     * Inside this method no check of the list of period of time is done.
     * The promise succeeds on success; on failure a retry starts after the next remaining delay, if any is left
     * and the error is retryable
     *
     * @param name     Name of the function to execute
     * @param function Function to execute inside the RetryManager
     * @param promise  Promise associated to the call
     * @param delays   List of period of time in ms
     * @param count    Retry count (unused)
     * @param <E>      Type of the future
     */
    private <E> void tryExecute(String name, Supplier<Future<E>> function, Promise<E> promise, ArrayList<Long> delays, int count) {
        LOGGER.debug("Try to execute the request {0} on thread {1}", name, Thread.currentThread().getName());
        if (function == null) {
            promise.fail("No function provided");
            return;
        }
        Future<E> functionToExecute = function.get();
        if (functionToExecute == null) {
            promise.fail("No function to execute found");
            return;
        }

        functionToExecute.onSuccess(promise::complete).onFailure(e -> {
            // Only retryable errors consume a delay; with an empty list the first failure is
            // final.
            if (!delays.isEmpty() && shouldRetry(e)) {
                long delay = delays.remove(0);
                LOGGER.debug("retry {0} in {1}ms", name, delay);
                // The supplier runs again, so each retry creates a fresh future.
                vertx.setTimer(delay, ev -> tryExecute(name, function, promise, delays, count));
            } else {
                promise.fail(e);
            }
        });
    }

    /**
     * Based on the error there is not always a retry
     *
     * @param e Any Throwable thrown during an execution
     * @return true if we should execute a new try
     */
    boolean shouldRetry(Throwable e) {
        // Only failures made from a plain message in Vert.x count as retryable; other exceptions
        // fail at once.
        return e instanceof NoStackTraceThrowable;
    }

}
