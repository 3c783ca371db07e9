/*
 * Runs the data publisher as a Vert.x verticle. On start it connects to the forum, builds a
 * watermark reader, loads diagnostics and the publisher settings from Redis, then creates the
 * timestamp repository, the executor and the scheduler in that order, and finally applies the
 * stored activation mode. Scheduled and manual publications both send a request to the
 * start_publication event-bus consumer, which runs the executor and replies with its status.
 * Settings changes are validated, copied into the shared redisPublisherSettings object, saved to
 * Redis and pushed to the transport, while activation changes switch the StateManager flag and
 * start or stop the scheduler.
 */
package com.se.iotbridge.cloud.publication;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogWriter;
import com.se.iotbridge.GenericLocalCodec;
import com.se.iotbridge.cloud.publicationlegacy.PUBLISHER_STATUS;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.databuffer.utilities.SamplingUtilities;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.publisher.PublisherActivationMode;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.publisher.PublisherSettings;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.connectivity.Connectivity;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

public class PublisherManagerImpl extends ForumVerticle implements PublisherManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(PublisherManagerImpl.class);

    /**
     * Event-bus address used twice: start registers the consumer that runs the executor, and
     * launchPublication sends its requests here.
     */
    public static final String EVENTBUS_MESSAGE_START_PUBLICATION = "start_publication";

    private final RedisDatabase redis;
    private final Transport transport;
    private final AbstractTimeSeriesStorage buffer;
    private final DeviceIdLocate deviceIdLocate;
    private final TopologyCacheManager topologyCacheManager;
    private final SystemDAuditLogWriter auditLogger;
    /**
     * Assigned only through setHealthState and not checked for null; the transport listener,
     * failed publications and the executor all use it.
     */
    private HealthState healthState;

    /**
     * Assigned by initWatermark during start and then handed to both the executor and the
     * scheduler.
     */
    protected ForumObjectReader forumObjectReader;
    private ForumService forumService;

    /**
     * The one settings object for this manager. Validation, reload and the e-mail check change it,
     * the timestamp repository and executor receive it, and savePublisherParameters writes its
     * "_variants" form to Redis.
     */
    RedisPublisherSettings redisPublisherSettings = new RedisPublisherSettings();
    PublicationDiagnosticInformation diagnosticInformation = new PublicationDiagnosticInformation();
    /**
     * These three fields are assigned in the middle of the start chain and stay null until that
     * point is reached.
     */
    PublicationScheduler publicationScheduler;
    PublicationExecutor publicationExecutor;
    LastPublicationTimestampRepository lastPublicationTimestampRepository;

    public PublisherManagerImpl(
            AbstractTimeSeriesStorage buffer,
            RedisDatabase redisClient,
            Transport transport,
            DeviceIdLocate deviceIdLocate,
            TopologyCacheManager topologyCacheManager,
            SystemDAuditLogWriter auditLogger) {
        this.redis = redisClient;
        this.transport = transport;
        this.buffer = buffer;
        this.deviceIdLocate = deviceIdLocate;
        this.topologyCacheManager = topologyCacheManager;
        this.auditLogger = auditLogger;
    }

    @Override
    public void setHealthState(HealthState healthState) {
        this.healthState = healthState;
    }

    @Override
    protected String getForumScope() {
        return "edge_application";
    }

    @Override
    public ForumService getForumService() {
        return forumService;
    }

    /**
     * Wraps the callback form of connectToForum inherited from ForumVerticle in a Future, so start
     * can chain on it.
     */
    private Future<Void> connectToForum() {
        Promise<Void> connectPromise = Promise.promise();
        connectToForum(connectPromise);
        return connectPromise.future();
    }

    /**
     * Builds the reader from the inherited forumConsumer and context, which is why start runs it
     * only after the forum connection succeeds. It also registers the reader with
     * SamplingUtilities.
     */
    protected ForumObjectReader initWatermark() {
        forumObjectReader = new WatermarkObjectReader(forumConsumer, context);
        SamplingUtilities.setForumObjectReader(forumObjectReader);
        return forumObjectReader;
    }

    @Override
    public void start(Promise<Void> startPromise) {
        LOGGER.info("Starting Publisher");

        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();
        // getForumService returns null until this assignment has run.
        forumService = forumInstance;

        registerTransportModificationHandler();

        // With this default codec, ForumStatusEnum values can be sent as event-bus replies;
        // launchPublication casts the reply body back to this type.
        vertx.eventBus()
                .registerDefaultCodec(
                        ForumStatusEnum.class, new GenericLocalCodec<ForumStatusEnum>(ForumStatusEnum.class));

        // A successful run replies with the executor's status. A failed run fails the message with
        // code 0 and the cause's text, which launchPublication turns into a failed future.
        vertx.eventBus()
                .consumer(
                        EVENTBUS_MESSAGE_START_PUBLICATION,
                        msg ->
                                launchPublicationOnWorkerThread()
                                        .onSuccess(msg::reply)
                                        .onFailure(res -> msg.fail(0, res.getMessage())));

        // The order of this chain matters. The reader must exist before the executor and scheduler
        // are built, and the settings must be loaded before the repository gets them. The
        // scheduler must exist before the activation mode is applied, because enablePublication
        // and disablePublication call it. A failure at any step fails startPromise, and the later
        // steps do not run.
        connectToForum()
                .map(res -> initWatermark())
                .compose(res -> diagnosticInformation.initialize(redis))
                .compose(res -> reloadPublisherSettings())
                .map(
                        res ->
                                lastPublicationTimestampRepository =
                                        new LastPublicationTimestampRepository(
                                                vertx, buffer, redisPublisherSettings))
                .map(
                        res ->
                                publicationExecutor =
                                        new PublicationExecutor(
                                                vertx,
                                                transport,
                                                buffer,
                                                deviceIdLocate,
                                                lastPublicationTimestampRepository,
                                                forumObjectReader,
                                                topologyCacheManager))
                .map(
                        res ->
                                publicationScheduler =
                                        new PublicationScheduler(
                                                vertx, forumObjectReader, this::launchPublication))
                .compose(res -> loadPublisherActivationMode())
                .onSuccess(res -> startPromise.complete())
                .onFailure(
                        err -> {
                            LOGGER.error("Fail to start publisher manager", err);
                            startPromise.fail(err);
                        });
    }

    /**
     * Sets health to OK only when the target changes to NONE from some other value. A
     * configuration that was already NONE and stays NONE does not touch the health state.
     */
    private void registerTransportModificationHandler() {
        transport.addConfigurationListener(
                (oldConfiguration, newConfiguration) -> {
                    if (newConfiguration == ConnectivityTarget.NONE
                            && oldConfiguration != newConfiguration) {
                        healthState.setState(HealthState.STATE.OK);
                    }
                });
    }

    @Override
    public PUBLISHER_STATUS calculatePublisherStatus() {
        // Only two results are possible: HAS_DATA while the executor is running and IDLE
        // otherwise.
        return publicationExecutor.isRunning()
                ? PUBLISHER_STATUS.HAS_DATA
                : PUBLISHER_STATUS.IDLE;
    }

    @Override
    public JsonObject getDiagnostics() {
        return diagnosticInformation.toJson();
    }

    @Override
    public void resetPublicationFailureCount() {
        diagnosticInformation.resetFailure();
    }

    @Override
    public int getPublicationPeriod() { // in millisecond
        // The interval is stored in milliseconds. Callers divide it by 1000 to get seconds, so
        // 60000 ms becomes a 60 s period.
        return redisPublisherSettings.getPublisherIntervalInMsecs();
    }

    private Future<Void> loadPublisherActivationMode() {
        // The stored value is a JSON object whose "value" field holds the mode. A failed read
        // fails this future, and with it start. The final compose drops the string so the result
        // is Void.
        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_ACTIVATION_MODE)
                .onSuccess(
                        resultString -> {
                            JsonObject result = new JsonObject(resultString);
                            String activationMode = result.getString("value");

                            if (activationMode == null) {
                                LOGGER.error("Publisher activation mode is not present in database!");
                            }

                            // An empty Optional is treated the same as CONFIG_DISABLED_STRING, so
                            // only a mode that is recognised and not disabled enables publication.
                            if (PublisherActivationMode.get(activationMode)
                                            .orElse(PublisherActivationMode.CONFIG_DISABLED_STRING)
                                    == PublisherActivationMode.CONFIG_DISABLED_STRING) {
                                disablePublication();
                            } else {
                                enablePublication();
                            }
                        })
                .compose(res -> Future.succeededFuture());
    }

    @Override
    public Future<Void> updatePublisherActivationMode(
            PublisherActivationMode activationMode, OffsetDateTime startPublicationDate) {
        LOGGER.info("Updating publisher activation mode: {0}", activationMode);
        // The start date is settled first and the mode is written second. recover replaces a
        // failure from either step with the single message about writing the activation mode.
        return Future.succeededFuture()
                .compose(res -> updateStartPublicationDate(activationMode, startPublicationDate))
                .compose(
                        res ->
                                redis.setVariants(
                                        RedisBaseConfigObject.DATA_PUBLISHING_ACTIVATION_MODE,
                                        new JsonObject().put("value", activationMode.value()).toString()))
                .recover(
                        failure ->
                                Future.failedFuture("Failed to write activation mode in redis database"))
                .compose(
                        success -> {
                            LOGGER.info(
                                    "Write activation mode in redis database changed, updating publisher activation"
                                            + " mode: {0}",
                                    activationMode);
                            if (activationMode == PublisherActivationMode.CONFIG_ENABLED_STRING) {
                                // Uses the configured platform for the audit entry, falling back
                                // to NONE, and lowercases its value.
                                String protocol =
                                        redisPublisherSettings
                                                .getPlatform()
                                                .orElse(ConnectivityTarget.NONE)
                                                .value()
                                                .toLowerCase();
                                auditLogger.sendAudit(
                                        "ID_DATA_PUBLICATION_STATUS_CHANGE",
                                        protocol,
                                        protocol,
                                        "Start_Publication");
                                // Timestamp is cleaned when publication gets newly enabled
                                // and past data is not to be included
                                if (!StateManager.getInstance().isPublisherActive()
                                        && (!IOTBPropertiesReader.isLESFeatureAvailable()
                                                || !redisPublisherSettings
                                                        .getIncludePastData()
                                                        .orElse(true))) {
                                    LOGGER.info("Clean publication timestamp");
                                    lastPublicationTimestampRepository.cleanTimestamp();
                                }

                                enablePublication();
                            } else {
                                disablePublication();
                            }
                            return Future.succeededFuture();
                        });
    }

    @Override
    public void restartPublisher() {
        // Stopping and then starting again makes the scheduler reread the current period and start
        // date. It does nothing while publication is disabled.
        if (getConfigStatus() == PublisherActivationMode.CONFIG_ENABLED_STRING) {
            disablePublication();
            enablePublication();
        }
    }

    /**
     * Acts only when enabling. An explicit date is truncated to the minute, so 10:15:42 becomes
     * 10:15:00. With no explicit date, an already stored date is kept and nothing is saved. With
     * neither, the date comes from NextPublicationDate for the period in seconds, counted from now
     * and anchored at the epoch, and the settings are then saved.
     */
    private Future<Void> updateStartPublicationDate(
            PublisherActivationMode activationMode, OffsetDateTime startPublicationDate) {
        if (activationMode == PublisherActivationMode.CONFIG_ENABLED_STRING) {
            Optional<Instant> currentStartPublicationDate =
                    redisPublisherSettings.getStartPublicationDate();
            final ZonedDateTime nextPublicationDate;
            if (startPublicationDate != null) {
                LOGGER.debug("startPublicationDate {0}", startPublicationDate);
                nextPublicationDate =
                        startPublicationDate.truncatedTo(ChronoUnit.MINUTES).toZonedDateTime();
            } else if (currentStartPublicationDate.isPresent()) {
                return Future.succeededFuture();
            } else {
                nextPublicationDate =
                        new NextPublicationDate(
                                        getPublicationPeriod() / 1000,
                                        Instant.now().atZone(ZoneOffset.UTC),
                                        Instant.EPOCH.atZone(ZoneOffset.UTC))
                                .getDate();
            }
            redisPublisherSettings.setStartPublicationDate(nextPublicationDate.toInstant());
            LOGGER.debug("Not publish all data until first publication");
            return savePublisherParameters().mapEmpty();
        }
        LOGGER.debug("Publish all unpublished data until first publication");
        // When disabling, the stored start date and settings are left untouched.
        return Future.succeededFuture();
    }

    /**
     * The onSuccess handler runs only after validation and save succeed, so the success log and
     * transport update follow an accepted request only; platform is never null here after a successful validation.
     */
    @Override
    public Future<ForumStatusEnum> updatePublisherParameters(PublisherSettings settings) {
        return validateAndUpdatePublisherParameters(settings)
                .compose(forumStatusEnum -> savePublisherParameters())
                .onSuccess(
                        res -> {
                            LOGGER.debug(
                                    "Publisher settings updated successfully for [{0}] with period ''{1}'' for"
                                            + " platform ''{2}''",
                                    RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY,
                                    settings.getPeriod(),
                                    settings.getPlatform());
                            if (settings.getPlatform() != null) {
                                transport.setMessageTransportPublication(settings.getPlatform());
                                // Hands the repository the shared settings object again after each
                                // accepted update.
                                lastPublicationTimestampRepository.setPublicationSettings(
                                        redisPublisherSettings);
                            } else {
                                LOGGER.error(
                                        "platform {0} does not support {1} format",
                                        settings.getPlatform(), settings.getFormat());
                            }
                        });
    }

    /**
     * Copies the four fields without further checks. The start date is overwritten only when one
     * is supplied, so an update without a date keeps the previous one.
     */
    private void setPublisherSettings(PublisherSettings settings) {
        redisPublisherSettings.setPlatform(settings.getPlatform());
        redisPublisherSettings.setPeriod(settings.getPeriod());
        redisPublisherSettings.setFormat(settings.getFormat());
        redisPublisherSettings.setIncludePastData(settings.getIncludePastData());
        if (settings.getStartPublicationDate() != null) {
            redisPublisherSettings.setStartPublicationDate(settings.getStartPublicationDate().toInstant());
        }
    }

    private Future<ForumStatusEnum> validateAndUpdatePublisherParameters(
            PublisherSettings settings) {
        // The checks run in order: format, period, platform, then date. The first failure returns
        // its own message, and a rejected request leaves redisPublisherSettings unchanged.
        if (!RedisPublisherSettings.isValidFormat(settings.getFormat())) {
            LOGGER.warn("Try to set invalid format {0}", settings.getFormat());
            return Future.failedFuture("Invalid format");
        }

        if (!RedisPublisherSettings.isValidPeriod(settings.getPeriod())) {
            LOGGER.warn("Try to set invalid period {0}", settings.getPeriod());
            return Future.failedFuture("Invalid period");
        }

        if (settings.getPlatform() == null) {
            LOGGER.warn("Try to set invalid platform {0}", settings.getPlatform());
            return Future.failedFuture("Invalid platform");
        }

        return checkStartPublicationDate(settings.getStartPublicationDate())
                .compose(
                        res -> {
                            // Settings are copied only after the date check has passed.
                            setPublisherSettings(settings);
                            return Future.succeededFuture(res);
                        });
    }

    /**
     * A null date passes without changing anything. Otherwise the date is truncated to the minute;
     * the epoch is accepted as is, and any other date must fall strictly after now and strictly
     * before now plus three months. For example, a date 30 seconds ahead can truncate to a minute
     * that is already past and be rejected. A date equal to now, or to exactly three months ahead,
     * is also rejected.
     */
    protected Future<ForumStatusEnum> checkStartPublicationDate(
            OffsetDateTime startPublicationLocalDate) {
        if (null == startPublicationLocalDate) {
            LOGGER.warn("Start publication date is null");
            return Future.succeededFuture(ForumStatusEnum.STD_INF_OK);
        }
        LOGGER.info("Comparing {0} with {1}", startPublicationLocalDate, Instant.now());
        Instant startPublicationDate =
                startPublicationLocalDate.toInstant().truncatedTo(ChronoUnit.MINUTES);

        if (!Instant.EPOCH.equals(startPublicationDate)
                && (!startPublicationDate.isAfter(Instant.now())
                        || !startPublicationDate.isBefore(
                                OffsetDateTime.now().plusMonths(3).toInstant()))) {
            LOGGER.error("start publication date invalid {0}", startPublicationDate);
            return Future.failedFuture("start publication date is invalid");
        }
        // A valid date is written to the shared settings right away, before the caller copies the
        // other fields.
        redisPublisherSettings.setStartPublicationDate(startPublicationDate);
        return Future.succeededFuture(ForumStatusEnum.STD_INF_OK);
    }

    /**
     * Writes the whole settings object, in its "_variants" form, under the settings key and maps
     * success to STD_INF_OK. A write failure passes through as a failed future.
     */
    private Future<ForumStatusEnum> savePublisherParameters() {
        LOGGER.debug(
                "Save publisher parameters: {0}",
                redisPublisherSettings.getRedisValue("_variants"));
        return redis.setVariants(
                        RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY,
                        redisPublisherSettings.getRedisValue("_variants"))
                .compose(result -> Future.succeededFuture(ForumStatusEnum.STD_INF_OK));
    }

    /**
     * A null value gives false but a succeeded future, so start continues with default settings.
     * Otherwise SFTP and HTTPS are set directly, CLOUD depends on the e-mail check, and an absent
     * or any other platform gives NONE.
     */
    protected Future<Boolean> reloadPublisherSettings() {
        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
                .compose(
                        initialIntervalParam -> {
                            if (initialIntervalParam == null) {
                                LOGGER.error("Failed while getting configuration objects from Redis DB");
                                return Future.succeededFuture(false);
                            } else {
                                redisPublisherSettings.setValue("_variants", initialIntervalParam);

                                if (redisPublisherSettings.getPlatform().orElse(null)
                                        == ConnectivityTarget.SFTP) {
                                    transport.setMessageTransportPublication(ConnectivityTarget.SFTP);
                                } else if (redisPublisherSettings.getPlatform().orElse(null)
                                        == ConnectivityTarget.HTTPS) {
                                    transport.setMessageTransportPublication(ConnectivityTarget.HTTPS);
                                } else if (redisPublisherSettings.getPlatform().orElse(null)
                                        == ConnectivityTarget.CLOUD) {
                                    setMessageTransportPublicationNoneOrCloud();
                                } else {
                                    transport.setMessageTransportPublication(ConnectivityTarget.NONE);
                                }
                                // Returns true before the asynchronous e-mail check for CLOUD has
                                // finished.
                                return Future.succeededFuture(true);
                            }
                        });
    }

    /**
     * The result of this check is not awaited by reloadPublisherSettings.
     */
    private void setMessageTransportPublicationNoneOrCloud() {
        // Cloud publication is switched off while e-mail is activated
        Connectivity connectivity = new Connectivity(redis);
        connectivity
                .isEmailActivated()
                .map(
                        isEmailActivated -> {
                            if (Boolean.TRUE.equals(isEmailActivated)) {
                                transport.setMessageTransportPublication(ConnectivityTarget.NONE);
                                redisPublisherSettings.setPlatform(ConnectivityTarget.NONE);
                                // When e-mail is activated, the platform is forced to NONE in the
                                // settings and saved. The outcome of the save is not observed.
                                savePublisherParameters();
                            } else {
                                transport.setMessageTransportPublication(ConnectivityTarget.CLOUD);
                            }
                            return null;
                        });
    }

    @Override
    public PublisherActivationMode getConfigStatus() {
        // Comes from the process-wide StateManager flag, not from the mode stored in Redis.
        return StateManager.getInstance().isPublisherActive()
                ? PublisherActivationMode.CONFIG_ENABLED_STRING
                : PublisherActivationMode.CONFIG_DISABLED_STRING;
    }

    @Override
    public boolean isPublicationInProgress() {
        return publicationExecutor.isRunning();
    }

    @Override
    public Future<ForumStatusEnum> manualPublish() {
        LOGGER.info("Start Manual Publication");
        return launchPublication();
    }

    /**
     * Sends the request through the event bus so the run happens in the start_publication
     * consumer. The reply body is cast to ForumStatusEnum, and a failure reported by the consumer
     * or by the request fails the returned future.
     */
    Future<ForumStatusEnum> launchPublication() {
        Promise<ForumStatusEnum> promise = Promise.promise();
        vertx.eventBus()
                .request(
                        EVENTBUS_MESSAGE_START_PUBLICATION,
                        null,
                        res -> {
                            LOGGER.debug("launchpublication handler called");
                            if (res.failed()) {
                                promise.fail(res.cause());
                            } else {
                                promise.complete((ForumStatusEnum) res.result().body());
                            }
                        });
        return promise.future();
    }

    /**
     * Passes the period in seconds along with the shared diagnostics and health state. On failure
     * all three handlers run: the error is logged, diagnostics record a failed publication, and
     * health is set to WARNING. The returned future still fails.
     */
    Future<ForumStatusEnum> launchPublicationOnWorkerThread() {
        LOGGER.debug(
                "Publication launched on thread: {0}", Thread.currentThread().getName());
        return publicationExecutor
                .launch(
                        redisPublisherSettings,
                        diagnosticInformation,
                        healthState,
                        getPublicationPeriod() / 1000)
                .onFailure(err -> LOGGER.error("Publication failed.", err))
                .onFailure(res -> diagnosticInformation.failedPublication())
                .onFailure(res -> updateHealthStateStatus(HealthState.STATE.WARNING));
    }

    private void updateHealthStateStatus(HealthState.STATE state) {
        // A failure to update the health state is only logged and is not passed to the caller.
        healthState
                .setState(state)
                .onFailure(
                        failure ->
                                LOGGER.warn(
                                        "Failed to update health-state after publication change: {0}",
                                        failure.getLocalizedMessage()));
    }

    /**
     * The flag is set before the scheduler starts, using the period in seconds and the stored
     * start date, or the epoch when none is stored.
     */
    protected void enablePublication() {
        StateManager.getInstance().setPublisherActive(true);
        publicationScheduler.startScheduler(
                getPublicationPeriod() / 1000,
                redisPublisherSettings.getStartPublicationDate().orElse(Instant.EPOCH));
    }

    protected void disablePublication() {
        StateManager.getInstance().setPublisherActive(false);
        publicationScheduler.stopScheduler();
    }
}
