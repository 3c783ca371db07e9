/*
 * Verticle serving the "topology" forum scope that, once started, builds the topology and starts
 * MQTT subscriptions. start chains these steps: forum connection, creation of a
 * WatermarkObjectReader, topology initialization, forum service registration, a Redis connection
 * check, and the supplied initial health future. startPromise completes only if every step
 * succeeds. After that, the topology is generated from scratch, and only on success is an
 * MqttMessageHandler built with the same reader and subscribed. Forum reads and writes get fixed
 * answers after permission checks, and invokeService serves manual topology publication and
 * topology information. Delivery confirmations complete pending promises held by message id in
 * topoFutures.
 */
package com.se.iotbridge.subscription;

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
import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.custommodel.CustomDeviceModelManager;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.security.jni.SecurityManagerWrapper;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.MessageTransport;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;

/**
 * Subscription manager responsible for handling all subscriptions
 */
public class SubscriptionManagerImpl extends ForumVerticle implements SubscriptionManager {

    /**
     * The logger is keyed on the SubscriptionManager interface, not on this class.
     */
    private static final Logger LOGGER
            = LoggerFactory.getLogger(SubscriptionManager.class);

    /**
     * Returned by getForumScope, so forum requests for this scope are routed to this service.
     */
    public static final String TOPOLOGY_SCOPE = "topology";
    /**
     * Forum ids recognised by invokeService; any other id is answered with an invalid class
     * status.
     */
    public static final String TOPOLOGY_INFORMATION = "topology:Information";
    public static final String TOPOLOGY_MANUAL_PUBLICATION_SERVICE = "topology:ManualPublicationService";

    private final RedisDatabase redis;
    /**
     * Pending delivery promises keyed by message id. handleMessageConfirmation removes an entry
     * and then completes its promise.
     */
    private final HashMap<String, Promise<Void>> topoFutures = new HashMap<>();
    /**
     * Awaited during start after the Redis check; if it fails, startPromise fails.
     */
    private final Future<Void> initialHealthState;
    private final TopologyManager topologyManager;
    private final CloudManager cloudManager;
    private final MessageTransport messageTransport;
    /**
     * Not final because it can only be created in start, after the forum connection succeeds; it
     * is null until then.
     */
    private WatermarkObjectReader watermarkObjectReader;
    private final MqttMessageReceiver messageReceiver;
    private final CustomDeviceModelManager customDeviceModelManager;
    private final DeviceIdLocate deviceIdLocate;

    /**
     * Constructor
     *
     * @param redisClient Redis Client
     * @param messageReceiver MqttMessageReceiver
     * @param topologyManager Topology manager instance
     * @param customDeviceModelManager manager for custom device model
     * @param initialHealthState future of initial health state
     * @param messageTransport instance of the message transport
     */
    public SubscriptionManagerImpl(RedisDatabase redisClient, MqttMessageReceiver messageReceiver,
                                   TopologyManager topologyManager, CloudManager cloudManager,
                                   CustomDeviceModelManager customDeviceModelManager,
                                   Future<Void> initialHealthState, MessageTransport messageTransport,
                                   DeviceIdLocate deviceIdLocate) {
        this.initialHealthState = initialHealthState;
        this.redis = redisClient;
        this.messageReceiver = messageReceiver;
        this.cloudManager = cloudManager;
        this.topologyManager = topologyManager;
        this.customDeviceModelManager = customDeviceModelManager;
        this.messageTransport = messageTransport;
        this.deviceIdLocate = deviceIdLocate;
        // Registration runs at construction, before start has connected to the forum or built the
        // topology.
        registerSignalHandler();
    }

    @Override
    public void start(Promise<Void> startPromise) {
        connectToForum()
            .compose(forum -> {
                // Built inside the compose, so the reader exists before the topology manager and
                // the later MqttMessageHandler receive it.
                this.watermarkObjectReader = new WatermarkObjectReader(forumConsumer, context, true);
                topologyManager.initializeTopology(vertx, watermarkObjectReader, deviceIdLocate);
                connectForumService();
                // Only success or failure of the Redis check matters. The next step then waits on
                // initialHealthState, and a failure at any step fails startPromise.
                return redis.isConnected();
            })
            .compose(redis -> initialHealthState)
            .onSuccess(success -> startPromise.complete())
            .onFailure(startPromise::fail);

        // Runs only after start has succeeded. If topology generation fails, it is logged and no
        // MQTT subscription is made.
        startPromise.future().onSuccess(success -> topologyManager.generateTopologyFromScratch()
                .onSuccess(mqttsubs -> {
                    // Receives the watermark reader as its ForumObjectReader, so the connection
                    // status reads use the same reader as topology initialization.
                    MqttMessageHandler mqttMessageHandler = new MqttMessageHandler(
                            topologyManager,
                            vertx,
                            watermarkObjectReader,
                            messageReceiver,
                            customDeviceModelManager,
                            cloudManager);
                    mqttMessageHandler.mqttSubscription()
                        .onFailure(failure -> LOGGER.error("Failed to subscribe to MQTT", failure));
                })
                .onFailure(failure -> LOGGER.error("Failed to generate topology from scratch", failure))
        );
    }

    private void registerSignalHandler() {
        messageTransport.registerCommandHandler(this);
        messageTransport.registerConfirmationHandler(this);
    }

    /**
     * Wraps the callback-style connectToForum(Promise) so it can be chained as a Future.
     */
    private Future<Void> connectToForum() {
        Promise<Void> connectPromise = Promise.promise();
        connectToForum(connectPromise);
        return connectPromise.future();
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResult) {
        // The permission helper sends the error response itself when the read is refused. Every
        // permitted read is then answered with STD_ERR_INVALID_CLASS.
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResult)) {
            return;
        }
        ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
        if (!ForumServiceUtility.checkUpdatePermissionAndRespondErrorIfNotPermitted(writeRequest, handler)) {
            return;
        }
        // A permitted write gets an OK status whose JSON body states that PUT is not supported;
        // nothing is written.
        handler.handle(Future.succeededFuture(
            new ResponseWithObject
                (ForumStatusEnum.STD_INF_OK.getStatusName(),
                    new JsonObject().put("Status", "PUT is not supported please use POST request")))
        );
    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
        // Throws synchronously, so the handler is never called.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void getRelatedObjects(GetRelatedRequest getRelatedRequest, Handler<AsyncResult<ResponseWithListOfRelation>> handler) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        String forumId = serviceRequest.getForumId();
        LOGGER.debug("invokeService: Topology - " + forumId);

        // The result is a Boolean that may be null. Only an explicit FALSE denies access, so a
        // null result lets the request continue.
        Boolean permitted = SecurityManagerWrapper.isPermitted(serviceRequest.getUser(), serviceRequest.getRoles(), "Invoke");
        if (Boolean.FALSE.equals(permitted)) {
            serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(ForumStatusEnum.STD_ERR_FORBIDDEN.getStatusName(), null, null)));
            return;
        }

        if (TOPOLOGY_MANUAL_PUBLICATION_SERVICE.equals(forumId)) {
            // On success the caller gets STD_INF_OK with no return value.
            topologyManager.sendCurrentTopologyToTransporterBus()
                    .onSuccess(success -> {
                        LOGGER.info("The topology was successfully sent");
                        serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(ForumStatusEnum.STD_INF_OK.getStatusName(), null, null)));
                    })
                    .onFailure(fail -> {
                        LOGGER.error("Can't send topology : ", fail);
                        // Failures are still delivered as a succeeded future carrying a status. A
                        // failure message that starts with "App/Err" is passed through as the
                        // status; any other message becomes STD_ERR_INTERNAL_ERROR.
                        serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
                                fail.getMessage().startsWith("App/Err") ? fail.getMessage() : ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName(), null, null)));
                    });
        } else {
            if (forumId.equals(TOPOLOGY_INFORMATION)) {
                // Without a current topology, the call answers with an internal error and does not
                // try to format anything.
                if (topologyManager.getCurrentTopology() != null) {
                    // The formatted topology is returned as the service return value with
                    // STD_INF_OK. Failures are mapped to a status in the same way as for manual
                    // publication.
                    topologyManager.getFormattedTopology(false, true).onSuccess(message -> {
                                serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(ForumStatusEnum.STD_INF_OK.getStatusName(), message, null)));
                            }
                    ).onFailure(fail -> {
                        LOGGER.error("Fail to send topology information : " + fail.getMessage());
                        serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
                                fail.getMessage().startsWith("App/Err") ? fail.getMessage() : ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName(), null, null)));
                    });
                } else {
                    serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName(), null, null)));
                }
            } else {
                serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName(), null, null)));
            }
        }
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void close() {
        //Not needed for now
    }

    @Override
    public boolean handleMessageConfirmation(String id, boolean success) {
        // An unknown id returns false, and the success flag is not used. The entry is removed
        // before completion, so a second confirmation for the same id also returns false.
        if (topoFutures.containsKey(id)) {
            LOGGER.info("Message delivery confirmed for " + id);
            Promise promise = topoFutures.get(id);
            topoFutures.remove(id);
            return promise.tryComplete();
        }
        return false;
    }

    @Override
    protected String getForumScope() {
        return TOPOLOGY_SCOPE;
    }

    @Override
    protected ForumService getForumService() {
        // This verticle is itself the forum service registered for the topology scope.
        return this;
    }

}
