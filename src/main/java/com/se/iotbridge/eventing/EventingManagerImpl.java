/*
 * Vert.x verticle that wires the eventing module once its forum connection attempt ends: it builds
 * the event and recipient repositories, the notification publisher and controller. It then
 * registers an EventingForumService that calls back into this manager. It also listens for
 * transport configuration changes and clears email settings when the target becomes the cloud.
 * Most EventingManager methods delegate to the controller or event repository built in
 * initSubModules, so they rely on start having run first.
 */
package com.se.iotbridge.eventing;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogWriter;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.eventing.notification.NotificationPublisher;
import com.se.iotbridge.eventing.notification.application.GatewayDetailProvider;
import com.se.iotbridge.eventing.notification.application.NotificationController;
import com.se.iotbridge.eventing.notification.infrastructure.EventLogEventRepository;
import com.se.iotbridge.eventing.notification.infrastructure.EventRepository;
import com.se.iotbridge.eventing.notification.infrastructure.RedisNotificationRepository;
import com.se.iotbridge.eventing.notification.infrastructure.RedisRecipientRepository;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.ConfigurationListener;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.connectivity.Connectivity;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class EventingManagerImpl extends ForumVerticle implements EventingManager, ConfigurationListener {

    /**
     * Scope name returned by getForumScope.
     */
    public static final String FORUM_SCOPE = "event_manager";

    private static final Logger LOGGER = LoggerFactory.getLogger(EventingManagerImpl.class);

    private final RedisDatabase redisDatabase;

    /**
     * These non-final fields are set in start and initSubModules rather than the constructor, so
     * they stay null until the verticle has started.
     */
    private ForumServiceCollection forumService;

    private NotificationController notificationController;

    private NotificationPublisher notificationPublisher;

    private final Transport transport;

    private WatermarkObjectReader watermarkObjectReader;

    private EventRepository eventRepository;

    private final DeviceIdLocate deviceIdLocate;

    private final SystemDAuditLogWriter auditLogger;

    public EventingManagerImpl(RedisDatabase redisClient, Transport transport, DeviceIdLocate deviceIdLocate,
        SystemDAuditLogWriter auditLogger) {
        this.redisDatabase = redisClient;
        this.transport = transport;
        this.deviceIdLocate = deviceIdLocate;
        this.auditLogger = auditLogger;
    }

    @Override
    public void start(Promise<Void> startPromise) {
        LOGGER.debug("Eventing Manager Initialize Thread: " + Thread.currentThread());
        forumService = ForumServiceCollection.getBaseForumService();

        // Once registered, updateConfiguration can run whenever the transport changes target.
        transport.addConfigurationListener(this);

        Promise<Void> forumPromise = Promise.promise();
        connectToForum(forumPromise);

        // onComplete runs on success and on failure, so sub-modules are built and start completes
        // even if the forum connection did not succeed.
        forumPromise.future().onComplete(complete -> {
            initSubModules();
            startPromise.complete();
        });
    }

    /**
     * Order matters: the publisher must exist before the controller, which receives it, and the
     * repository built here backs tagAllUnpublishedEvent. Any exception is logged and not
     * rethrown, so start still completes, and the forum service is not registered if an earlier
     * step threw.
     */
    void initSubModules() {
        try {
            watermarkObjectReader = new WatermarkObjectReader(forumConsumer, context, true);

            eventRepository = new EventLogEventRepository(forumConsumer);

            RedisRecipientRepository redisRecipientRepository = new RedisRecipientRepository(redisDatabase);
            RedisNotificationRepository notificationRepository = new RedisNotificationRepository(redisDatabase);
            Connectivity connectivity = new Connectivity(redisDatabase);
            GatewayDetailProvider gatewayDetailProvider = new GatewayDetailProvider(watermarkObjectReader);

            notificationPublisher = new NotificationPublisher(
                eventRepository,
                redisRecipientRepository,
                gatewayDetailProvider,
                vertx,
                transport,
                connectivity,
                deviceIdLocate
            );

            initNotificationController(notificationRepository, redisRecipientRepository, connectivity, auditLogger);

            // The forum service is given this manager, so mode changes it receives come back
            // through changeEdgeAgentActivationMode and tagAllUnpublishedEvent.
            forumService.registerForumService(
                new EventingForumService(redisDatabase, notificationController, this),
                ForumServiceCollection.ServicePriority.LOW
            );
        } catch (Exception e) {
            LOGGER.error("Failed to init eventing module", e);
        }
    }


    private void initNotificationController(RedisNotificationRepository notificationRepository, RedisRecipientRepository redisRecipientRepository, Connectivity connectivity, SystemDAuditLogWriter auditLogger) {
        notificationController = new NotificationController(notificationRepository, redisRecipientRepository, notificationPublisher, auditLogger);

        // The publisher is turned on when email is activated; otherwise it takes whatever
        // isCloudConfigured returns. A failure in either check is only logged, leaving the
        // publisher's state unchanged.
        if (notificationPublisher != null) {
            connectivity.isEmailActivated()
                .compose(isEmailActivated -> isEmailActivated.booleanValue() ? Future.succeededFuture(Boolean.TRUE) : connectivity.isCloudConfigured())
                .onSuccess(this::updateActivationNotificationPublisher)
                .onFailure(fail -> LOGGER.error("Fail in notification publisher activation ", fail));
        }
    }

    @Override
    public void updateActivationNotificationPublisher(boolean activated) {
        notificationController.updateActivationNotificationPublisher(activated);
    }

    @Override
    public boolean isEventPublisherActivated() {
        // Reads the publisher's own flag; notificationPublisher is only set once initSubModules
        // has run.
        return notificationPublisher.isEventPublisherActivation();
    }

    @Override
    protected String getForumScope() {
        return FORUM_SCOPE;
    }

    @Override
    protected ForumService getForumService() {
        return forumService;
    }

    @Override
    public Future<Void> changeEdgeAgentActivationMode(EventActivationMode activationMode) {
        // Writes the mode value to the cloud connectivity activation mode object as an internal
        // request. transform turns the write into a Future<Void>: a failed write keeps its cause,
        // and a completed one succeeds without the response body being read.
        final JsonObject message = new JsonObject().put("value", activationMode.value());
        WriteRequest writeRequest = new WriteRequest(IoTModelIds.CLOUD_CONNECTIVITY_ACTIVATION_MODE.getId(),
            message, "Internal",
            RequestReference.INTERNAL_ROLES);

        return forumConsumer.writeObject(writeRequest)
            .transform(response -> response.failed() ? Future.failedFuture(response.cause()) : Future.succeededFuture());
    }

    @Override
    public Future<Void> updateEmailNotificationActivationMode(EventActivationMode activationMode) {
        return notificationController.updateEmailNotificationActivationMode(activationMode);
    }

    @Override
    public Future<Boolean> removeAllEmailConfigurationInformation() {
        return notificationController.removeAllEmailConfigurationInformation();
    }

    @Override
    public void tagAllUnpublishedEvent() {
        // Marks every stored event as published through the repository built in initSubModules.
        eventRepository.tagAllEventsAsPublished();
    }

    @Override
    public void updateConfiguration(ConnectivityTarget oldConfiguration, ConnectivityTarget newConfiguration) {
        // Only a real change of target to CLOUD clears email settings; the returned future is not
        // awaited, so its outcome is not reported here.
        if (oldConfiguration != newConfiguration && newConfiguration == ConnectivityTarget.CLOUD) {
            this.removeAllEmailConfigurationInformation();
        }
    }
}
