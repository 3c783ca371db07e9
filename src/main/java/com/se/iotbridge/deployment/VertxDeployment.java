/*
 * Obtains the Vert.x instance for the application, either reusing one supplied through
 * immediatelyProvided or building a new one tuned by environment variables. deploy() then
 * registers event bus codecs and initialises RetryManager on that instance. It returns the future
 * from IOTBPropertiesReader.init, so deployment is complete only when the properties reader is.
 * immediatelyProvided must be set before deploy(), and shutDown() closes whichever instance was
 * used.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.service.helper.JsonObjectImmutableCodec;
import com.se.iotbridge.GenericLocalCodec;
import com.se.iotbridge.subscription.DeviceChangeNotifier;
import com.se.iotbridge.transport.cloud.CloudAgentConnectivityNotification;
import com.se.iotbridge.transport.cloud.CloudAgentStateNotification;
import com.se.iotbridge.utilities.RetryManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.VertxOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VertxDeployment {

    private static final int DEFAULT_WORKER_POOL_SIZE = 4;
    public static final String VERTX_EVENT_LOOP_THREAD_NUMBER = "VERTX_EVENT_LOOP_THREAD_NUMBER";
    public static final String VERTX_WORKER_POOL_THREAD_NUMBER = "VERTX_WORKER_POOL_THREAD_NUMBER";
    public static final String VERTX_MAX_EVENT_LOOP_EXECUTE_TIME = "VERTX_MAX_EVENT_LOOP_EXECUTE_TIME";
    /**
     * Seconds, matching the TimeUnit.SECONDS set in constructNew.
     */
    private static final long LOCAL_DEFAULT_MAX_EVENT_LOOP_EXECUTE_TIME = 10L;

    private static final Logger LOGGER = LoggerFactory.getLogger(VertxDeployment.class);
    protected ImmediatelyProvided immediatelyProvided;

    protected Vertx vertx;

    public Future<Void> deploy() {
        LOGGER.debug("Deploying Vertx");
        
        vertx = immediatelyProvided.getVertx();

        // A null means no instance was handed in, so one is built from environment settings.
        if (vertx == null) {
            vertx = constructNew();
        }

        registerCodecs(vertx);
        initSingletons(vertx);

        // Init IOTB Properties reader
        return IOTBPropertiesReader.init(vertx);
    }

    public void startupComplete() {
        LOGGER.debug("Deployed Vertx");
    }

    public void shutDown() {
        // Closes the instance even when it was supplied through immediatelyProvided; the result of
        // the close is not awaited.
        vertx.close();
    }

    private Vertx constructNew() {
        LOGGER.info("Creating new Vert.X instance");

        int eventLoopPoolSize = VertxOptions.DEFAULT_EVENT_LOOP_POOL_SIZE;
        try {
            // System.getenv returns null for an unset variable, and Integer.parseInt(null) throws
            // NumberFormatException, so missing and malformed values both keep the default; for
            // example "8" gives 8 event loops, while "eight" or unset keeps
            // VertxOptions.DEFAULT_EVENT_LOOP_POOL_SIZE.
            eventLoopPoolSize = Integer.parseInt(System.getenv(VERTX_EVENT_LOOP_THREAD_NUMBER));
        } catch (NumberFormatException nfe) {
            LOGGER.info("Env variable {0} cannot be cast to int, default value will be used {1}", VERTX_EVENT_LOOP_THREAD_NUMBER, eventLoopPoolSize);
        }
        int workerPoolSize = DEFAULT_WORKER_POOL_SIZE;
        try {
            // Same fallback: "16" gives 16 worker threads, while an unset or unparsable value
            // keeps 4.
            workerPoolSize = Integer.parseInt(System.getenv(VERTX_WORKER_POOL_THREAD_NUMBER));
        } catch (NumberFormatException nfe) {
            LOGGER.info("Env variable {0} cannot be cast to int, default value will be used {1}", VERTX_WORKER_POOL_THREAD_NUMBER, workerPoolSize);
        }
        long maxEventLoopExecuteTime = LOCAL_DEFAULT_MAX_EVENT_LOOP_EXECUTE_TIME;
        try {
            // Parsed as seconds, so "30" lets an event loop handler run 30 seconds before Vert.x
            // warns of a blocked thread; a bad or missing value keeps 10.
            maxEventLoopExecuteTime = Long.parseLong(System.getenv(VERTX_MAX_EVENT_LOOP_EXECUTE_TIME));
        } catch (NumberFormatException nfe) {
            LOGGER.info("Env variable {0} cannot be cast to long, default value will be used {1}", VERTX_MAX_EVENT_LOOP_EXECUTE_TIME, maxEventLoopExecuteTime);
        }

        // Max event loop execute time is given in seconds
        VertxOptions vertxOptions = new VertxOptions()
                .setEventLoopPoolSize(eventLoopPoolSize)
                .setWorkerPoolSize(workerPoolSize)
                .setMaxEventLoopExecuteTimeUnit(TimeUnit.SECONDS)
                .setMaxEventLoopExecuteTime(maxEventLoopExecuteTime)
                .setPreferNativeTransport(true);

        Vertx vertx = Vertx.vertx(vertxOptions);

        LOGGER.debug("VertX config - Event loop pool size: {0}", vertxOptions.getEventLoopPoolSize());
        LOGGER.debug("VertX config - Worker pool size: {0}", vertxOptions.getWorkerPoolSize());
        LOGGER.debug("VertX config - Max event loop execute time: {0} ns", vertxOptions.getMaxEventLoopExecuteTime());
        LOGGER.debug("VertX config - Native mode enabled: {0}", vertx.isNativeTransportEnabled());

        // Exception handler for eventloop
        vertx.exceptionHandler(ar -> {
            LOGGER.error("Uncatched exception occurred:", ar);
        });

        return vertx;
    }

    /**
     * Vert.x throws IllegalStateException when a codec name or default codec class is registered
     * twice, so this must run once per instance, and a supplied instance must not already carry
     * these codecs.
     */
    private void registerCodecs(Vertx vertx) {

        if (!vertx.isNativeTransportEnabled())
            LOGGER.error("NATIVE MODE IS: DISABLED");
        else
            LOGGER.debug("NATIVE MODE IS: ENABLED");

        // Common codecs
        vertx.eventBus().registerCodec(JsonObjectImmutableCodec.ZERO_COPY_MESSAGE_CODEC);

        // Local Message Codecs
        Class<List<DeviceChangeNotifier.DeviceChangeNotification>> clazz = (Class) ArrayList.class;
        // Default codecs are chosen by the body's runtime class, so these apply when sending
        // without naming a codec; the raw cast makes ArrayList itself the key, so every ArrayList
        // body, whatever its elements, uses this codec.
        vertx.eventBus()
                .registerDefaultCodec(DeviceChangeNotifier.DeviceChangeNotification.class,
                        new GenericLocalCodec<>(DeviceChangeNotifier.DeviceChangeNotification.class))
                .registerDefaultCodec(CloudAgentStateNotification.class,
                        new GenericLocalCodec<>(CloudAgentStateNotification.class))
                .registerDefaultCodec(CloudAgentConnectivityNotification.class,
                        new GenericLocalCodec<>(CloudAgentConnectivityNotification.class))
                .registerDefaultCodec(clazz,
                        new GenericLocalCodec<>(clazz))
        ;

    }

    private void initSingletons(Vertx vertx) {
        RetryManager.init(vertx);
    }

}
