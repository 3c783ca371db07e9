package com.se.iotbridge.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerIdentifier;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.gxl.forum.zmq.bridge.zmqclient.ForumServiceZmqConnector;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class running a verticle providing a forum service receiving and answering
 * requests on the forum.
 */
public abstract class ForumVerticle extends AbstractVerticle {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForumVerticle.class);

    /**
     * Repository Binder used by the provider to provide the service
     */
    protected ZmqForumRepository forumConsumer;

    /**
     * Zmq Binder used by the provider to provide the service
     */
    private ForumServiceZmqConnector serviceBinder;

    /**
     * Default Suffix for socket id
     */
    private static final String SOCKET_SUFFIX = "_SocketId";

    /**
     * Networks topic name used by verticle to connect to event bus publisher
     */
    public static final String EDGE_APP_VERTX_TOPIC = "edge_application";

    /**
     * Getter used in {@link ForumVerticle#connectToForum(Promise)} to provided the scope
     * used by repository
     *
     * @return Scope by this forum verticle repository
     */
    protected abstract String getForumScope();

    /**
     * Getter used in {@link ForumVerticle#connectToForum(Promise)} to provided the service
     * used by forum Provider
     *
     * @return Service to provide
     */
    protected abstract ForumService getForumService();

    /**
     * Initialize the consumer to be able to read the forum from this thread.
     *
     * @param connectPromise {@link Promise} for signaling when the connection to forum succeeded
     */
    protected void connectToForum(Promise<Void> connectPromise) {
        LOGGER.info(getClass().getSimpleName() + " - connectToForum - " + getForumScope() + " - hasForumService: " + (getForumService() != null));
        String clientName = ForumVerticle.class.getSimpleName() + ":" + getClass().getSimpleName();

        // The consumer is created only once, so a later call reuses it and just completes the
        // promise.
        if (this.forumConsumer == null) {
            this.forumConsumer = new ZmqForumRepository(vertx, ForumVerticle.EDGE_APP_VERTX_TOPIC,
                    ConsumerDiagnostics.buildAndTrack(
                            new ConsumerIdentifier(clientName + ":consumer"), true));
            forumConsumer.setOverflowWatermarks(50);
        }
        connectPromise.complete();
    }

    /**
     * Connect the forum service to zmq and start replies
     *
     * @return Succeeded future; the binder is started asynchronously
     */
    protected Future<Void> connectForumService() {
        if (this.getForumService() != null) {

            String clientName = ForumVerticle.class.getSimpleName() + ":" + getClass().getSimpleName();
            //manage thread name
            ExecutorService providerExecutor = Executors.newSingleThreadExecutor(new ForumThreadFactory(getClass().getName()));

            // create a binder for the provider interface and connect it
            providerExecutor.submit(() -> {
                // Guards against making a second binder. This check is not synchronized with
                // stop().
                try {
                    if (serviceBinder == null) {
                        String socketId = getForumScope() + SOCKET_SUFFIX;
                        String providerNameOnZmqNetwork = getForumScope();
                        serviceBinder = new ForumServiceZmqConnector(
                                "ipc://@zmq_vertx_forum",
                                socketId,
                                providerNameOnZmqNetwork,
                                getForumService(),
                                ConsumerDiagnostics.buildAndTrack(
                                        new ConsumerIdentifier(clientName + ": binder"), false));

                        serviceBinder.start();
                    }
                } catch (Exception e) {
                    LOGGER.error(getClass().getSimpleName() + " - connectForumService - binder start failed", e);
                }
            });
            providerExecutor.shutdown();
        }
        return Future.succeededFuture();
    }

    @Override
    public void stop() {
        // Only the binder is stopped. The consumer and executor are left as they are.
        if (this.serviceBinder != null) {
            this.serviceBinder.stop();
        }
    }

}
