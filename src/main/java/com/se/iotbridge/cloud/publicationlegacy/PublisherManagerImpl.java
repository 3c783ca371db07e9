/*
 * Schedules and runs publication of buffered time-series data over whichever connectivity target
 * the transport is set to, reading the activation mode and publishing settings from Redis at
 * start. A one-shot Vert.x timer calls publicationActionOnPeriodicTimer, which takes the single
 * permit of a static semaphore and sends a PublicationRequest over the local event bus; the
 * consumer fetches the updated topology and loops publishBlocks until the buffer is drained or a
 * limit is hit, and endPublication re-arms the timer and releases the permit. A manual publication
 * takes the same path with an empty period, so no timer is re-armed after it. Diagnostics are kept
 * both in an in-memory JsonObject and in a Redis hash, and configStatus decides whether a fired
 * timer actually publishes.
 */
package com.se.iotbridge.cloud.publicationlegacy;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogWriter;
import com.se.iotbridge.GenericLocalCodec;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisPublisherSettings;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.forum.reader.ForumObjectReaderImpl;
import com.se.iotbridge.publisher.PublisherActivationMode;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.publisher.PublisherSettings;
import com.se.iotbridge.publisher.PublisherStateManager;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.ConnectivityTarget;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.connectivity.Connectivity;
import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.utilities.TimeMachine;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;
import com.se.iotbridge.SharedConstants;

import forum.model.data_publication.DiagnosticInformationLastPublicationStatus;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ConcurrentModificationException;
import java.util.Optional;
import java.util.concurrent.Semaphore;

/**
 * Class used to periodically publish buffered data.
 * <p>
 * Uses the generic transport in order to decouple the physical transport connectivity
 * e.g : publication can be used for cloud, SFTP, HTTPS...
 */

public class PublisherManagerImpl extends ForumVerticle implements PublisherManager {

    public static final String PUBLISHING_START_STOP_SERVICE_ID = "76";
    public static final String PUBLISHER_SETTINGS_ID = "75";
    public static final String MANUAL_PUBLISH_ID = "57e";
    /**
     * Compared in restartOneDayPublication against the handler's message count; once that count
     * reaches 200, the run ends instead of restarting from the start of the buffer. The count is
     * reset at the start of each timer or manual run.
     */
    public static final Integer MAXIMUM_PUBLICATION_SENT = 200;  /* Maximum number of publications sent to the cloud at once */
    private static final Logger LOGGER = LoggerFactory.getLogger(PublisherManagerImpl.class);

    /**
     * Static, so every instance in the JVM shares it; with one permit, at most one publication run
     * holds it at a time. It is taken with non-blocking tryAcquire by the timer path or
     * manualPublish, and given back in endPublication or in manualPublish's own failure branches.
     */
    private static final Semaphore PUBLISHER_SEMAPHORE = new Semaphore(1, true);


    private final AbstractTimeSeriesStorage buffer;

    /**
     * Starts as enabled, but start() replaces it with the mode read from Redis; a fired timer
     * publishes only while this is enabled.
     */
    private PublisherActivationMode configStatus = PublisherActivationMode.CONFIG_ENABLED_STRING;

    /**
     * Event Bus Topic this service listen to for start data publications request
     */
    public static final String EVENTBUS_MESSAGE_START_PUBLICATION = "start_publication";
    private final RedisDatabase redis;
    /**
     * Null and 0 both mean that no timer is armed; resetPublicationPeriod arms a new timer only in
     * those two cases.
     */
    private Long timerID;
    private String serialNumber;
    private String version;

    private PublisherMessageHandler publisherMessageHandler;

    private ForumService forumService;
    private static final String DEFAULT_SERIAL_NUMBER = "0123456789";
    private static final String DEFAULT_PDM_VERSION = "default PDM";
    /**
     * Loaded from Redis in initializeDiagnostics, incremented on each failed batch in
     * updateDiagnostics(false), and set back to 0 by resetPublicationFailureCount.
     */
    private Long nPublicationFailure = 0L;

    /**
     * In-memory copy of the last success time, last failure time and failure counter;
     * getDiagnostics returns this same instance, so callers see later updates.
     */
    private final JsonObject diagnostics = new JsonObject();
    private HealthState healthState;
    /**
     * Publication interval in milliseconds; once set through setInterval it is always positive.
     */
    private int interval;

    private final Transport transport;

    private final TopologyManager topologyManager;

    private final DeviceIdLocate deviceIdLocate;
    private final SystemDAuditLogWriter auditLogger;

    /**
     * Publication request sent over the event bus
     */
    protected static class PublicationRequest {
        /**
         * Empty marks a manual run; endPublication re-arms the timer only when a period is
         * present.
         */
        Optional<Integer> period;
        /**
         * In this class the duration is only written to the debug log.
         */
        int durationInMinute;

        public PublicationRequest(Optional<Integer> period, int durationInMinute) {
            this.period = period;
            this.durationInMinute = durationInMinute;
        }
    }

    /**
     * Create PublisherService
     *
     * @param buffer      time series data buffer
     * @param redisClient gateway configuration
     */
    public PublisherManagerImpl(AbstractTimeSeriesStorage buffer,
                                RedisDatabase redisClient,
                                Transport transport,
                                TopologyManager topologyManager,
                                DeviceIdLocate deviceIdLocate,
                                SystemDAuditLogWriter auditLogger) {
        this.buffer = buffer;
        this.redis = redisClient;
        this.transport = transport;
        this.topologyManager = topologyManager;
        this.deviceIdLocate = deviceIdLocate;
        this.auditLogger = auditLogger;
    }

    @Override
    public void setHealthState(HealthState healthState) {
        this.healthState = healthState;
    }

    @Override
    public void stop() {
        super.stop();
        LOGGER.info("Publisher verticle stopping");
        vertx.cancelTimer((getTimerID() == null) ? 0 : getTimerID());
    }

    @Override
    public void start(Promise<Void> startPromise) {
        LOGGER.info("Starting Legacy Publisher");

        var forumInstance = ForumServiceCollection.getBaseForumService();
        setForumService(forumInstance);

        // When the transport moves into NONE from any other target, the health state is set back
        // to OK.
        registerTransportModificationHandler();

        // connectToForum runs whether the Redis check succeeds or fails, and nobody observes the
        // promise passed to it.
        redis.isConnected().onComplete(ar -> connectToForum(Promise.promise()));

        redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_ACTIVATION_MODE).onSuccess(resultString -> {

            JsonObject result = new JsonObject(resultString);
            String activationMode = result.getString("value");
            // A missing value is only logged; below, PublisherActivationMode.get yields nothing
            // for it, so the publisher falls into the disabled branch.
            if (activationMode == null) {
                LOGGER.error("Publisher activation mode is not present in database!");
            }

            initializeDiagnostics();

            if (PublisherActivationMode.get(activationMode).orElse(PublisherActivationMode.CONFIG_DISABLED_STRING)
                    == PublisherActivationMode.CONFIG_DISABLED_STRING) {
                // Even when disabled, settings are loaded so that the interval and transport
                // target are known; stopPublication then marks the publisher disabled and clears
                // any timer.
                initPublication();
                stopPublication();
            } else {
                startPublication();
            }
        });

        // Built synchronously during start with the topology as it is right now and the
        // healthState field as it is at this moment, so setHealthState has to be called before
        // start for the handler to receive it.
        publisherMessageHandler =
                new PublisherMessageHandler(buffer,
                        transport,
                        new ForumObjectReaderImpl(forumConsumer),
                        redis,
                        topologyManager.getCurrentTopology(),
                        healthState,
                        deviceIdLocate);

        // The codec lets PublicationRequest objects travel on the local event bus as plain
        // objects. Vert.x rejects a second default codec for the same class on one event bus.
        vertx.eventBus().registerDefaultCodec(PublicationRequest.class, new GenericLocalCodec<>(PublicationRequest.class));

        // add local bus consumer to receive the start publication request
        vertx.eventBus().consumer(EVENTBUS_MESSAGE_START_PUBLICATION, (Message<PublicationRequest> period) -> {
            // A ConcurrentModificationException raised while starting a run is caught here, and
            // endPublication then releases the permit and re-arms the timer if a period was given.
            try {
                startPublicationPeriod(period.body());
            } catch (ConcurrentModificationException e) {
                LOGGER.error("Error occurs during start data publication" , e);
                endPublication(period.body().period);
            }
        });

        startPromise.complete();
    }

    private void registerTransportModificationHandler() {
        transport.addConfigurationListener((oldConfiguration, newConfiguration) ->
                {
                    // Only a real change into NONE triggers this; a NONE-to-NONE notification
                    // leaves the health state alone.
                    if(newConfiguration == ConnectivityTarget.NONE && oldConfiguration != newConfiguration){
                        healthState.setState(HealthState.STATE.OK);
                    }
                }
        );
    }

    /**
     * Reads the stored diagnostics record from the "_variants" field and expects an "elements"
     * object in it. When the record is absent, the counter stays 0 and the in-memory diagnostics
     * stay empty.
     */
    private void initializeDiagnostics() {
        redis.hget(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId(),
            "_variants", result -> {

                if (result != null) {
                    JsonObject json = new JsonObject(result);
                    if(json.getJsonObject("elements").getJsonObject("publication_failure_counter") != null){
                        nPublicationFailure = json.getJsonObject("elements")
                            .getJsonObject("publication_failure_counter")
                            .getLong("value");
                        // A counter entry with no value gives null from getLong, so null is
                        // replaced by 0.
                        nPublicationFailure = (nPublicationFailure == null) ? 0L : nPublicationFailure;
                    }
                    updateDiagnostics(json);
                }
            }
        );
    }

    /**
     * Copies the stored last-success and last-failure timestamps into the in-memory diagnostics;
     * an absent entry leaves the cached value unchanged.
     */
    private void updateDiagnostics(JsonObject json) {
        if(json.getJsonObject("elements").getJsonObject("last_publication_failure") != null){
            String lastFailedValue = json.getJsonObject("elements").getJsonObject("last_publication_failure").getString("value");
            diagnostics.put("last_publication_failure", lastFailedValue);
        }
        if(json.getJsonObject("elements").getJsonObject("last_publication") != null){
            String lastPublicationValue = json.getJsonObject("elements").getJsonObject("last_publication").getString("value");
            diagnostics.put("last_publication", lastPublicationValue);
        }
    }

    /**
     * Always returns the fixed default.
     */
    private String fetchSerialNumber() {
        return DEFAULT_SERIAL_NUMBER;
    }

    /**
     * Always returns the fixed default.
     */
    private String fetchVersion() {
        return DEFAULT_PDM_VERSION;
    }

    void stopPublication() {
        LOGGER.info("Data publisher stopped");

        // The status is switched first so that a timer that has already fired sees the disabled
        // status and ends without publishing. A run already in publishBlocks does not check this
        // status and carries on to its end.
        updateConfigStatus(PublisherActivationMode.CONFIG_DISABLED_STRING);

        Long timerId = getTimerID();

        if (timerId != null) {
            vertx.cancelTimer(timerId);
            // Set to 0 rather than left at the cancelled id, so that a later
            // resetPublicationPeriod can arm a new timer.
            setTimerID(0L);
        }
    }

    void startPublication() {
        LOGGER.info("Starting data publication");
        // The enabled status is set before the asynchronous settings load, and it is checked again
        // when the load completes, so a stopPublication in between prevents the timer from being
        // armed.
        updateConfigStatus(PublisherActivationMode.CONFIG_ENABLED_STRING);
        setSerialNumber(fetchSerialNumber());
        setVersion(fetchVersion());

        initPublication().onSuccess(success -> {
            int publicationInterval = getInterval();
            LOGGER.info("Data publication started for interval ''{0}''", publicationInterval);
            if (getConfigStatus() == PublisherActivationMode.CONFIG_ENABLED_STRING) {
                LOGGER.warn("Data publisher loaded interval from Redis DB is [{0}], resetting publication period",
                    publicationInterval);
                // Arms the first timer with the interval that initPublication has just stored; if
                // a timer is already armed, the request is skipped.
                resetPublicationPeriod(publicationInterval);
            }
        }).onFailure(failure -> LOGGER.error("Failed to start publication for interval [{0}]", failure, getInterval()));
    }

    /**
     * Init publication with parameters
     */
    private Future<Boolean> initPublication() {
        // Reads the publishing settings, stores their interval, and selects the transport target:
        // SFTP or HTTPS is set directly, and any other or absent platform goes to the email check.
        // It resolves false when the settings key is absent and true otherwise. The email check in
        // the last branch is not awaited, so the future can complete before that target is set.
        return
            redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
                .compose(initialIntervalParam -> {
                    if (initialIntervalParam == null) {
                        LOGGER.error("Failed while getting configuration objects from Redis DB");
                        return Future.succeededFuture(false);
                    } else {
                        var initialPublisherSettings = new RedisPublisherSettings();
                        initialPublisherSettings.setValue("_variants", initialIntervalParam);
                        setInterval(initialPublisherSettings.getPublisherIntervalInMsecs());

                        if (initialPublisherSettings.getPlatform()
                            .orElse(null) == ConnectivityTarget.SFTP) {
                            transport
                                .setMessageTransportPublication(ConnectivityTarget.SFTP);
                        } else if (initialPublisherSettings.getPlatform()
                            .orElse(null) == ConnectivityTarget.HTTPS) {
                            transport
                                .setMessageTransportPublication(ConnectivityTarget.HTTPS);
                        } else {
                            setMessageTransportPublicationNoneOrCloud();
                        }

                        return Future.succeededFuture(true);
                    }
                });
    }
    // Set the publication transport depending upon email activation.
    private void setMessageTransportPublicationNoneOrCloud(){
        // Uses NONE and also writes NONE back into the stored settings when email is activated,
        // and CLOUD otherwise. The future is not returned, so if the check fails the target is
        // left unchanged.
        var connectivity = new Connectivity(redis);
        connectivity.isEmailActivated().map( isEmailActivated -> {
            if (isEmailActivated) {

                transport
                    .setMessageTransportPublication(ConnectivityTarget.NONE);
                updatePublisherPlatform(ConnectivityTarget.NONE);

            } else {
                transport
                    .setMessageTransportPublication(ConnectivityTarget.CLOUD);
            }
            return null;
        });
    }

    private void updatePublisherPlatform(ConnectivityTarget platform) {

        // Read-modify-write of the stored settings record: only the platform is replaced and the
        // other fields are written back as read. When the key is absent, nothing is written.
        redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
            .map(resultString -> {
                if (resultString == null) {
                    return null;
                } else {
                    var  redisPublisherSettings = new RedisPublisherSettings();
                    redisPublisherSettings.setValue("_variants", resultString);
                    redisPublisherSettings.setPlatform(platform);
                    redis.setVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY,
                            redisPublisherSettings.getRedisValue("_variants"))
                            .onSuccess(updateResult ->
                                LOGGER.debug("successfully updated for [{0}] with platform NONE",
                                    RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY))
                            .onFailure(fail -> LOGGER.error("Failed to update root publication configuration to NONE : "+fail));
                }
                return null;
            })

            .onFailure(fail -> LOGGER.error("Unable to get edge_application:75 from redis"));
    }

    /**
     * Function used to set next publication time loop
     *
     * @param period period in msecs
     */
    protected void resetPublicationPeriod(int period) {
        LOGGER.debug("Reset publication for period {0}", period);
        if (getTimerID() == null || getTimerID().equals(0L)) {
            // A one-shot timer, not a periodic one, so each run must re-arm it through
            // endPublication. The interval therefore counts from the end of one run: with 60000
            // ms, the next run starts 60 s after the previous one finished, not 60 s after it
            // started.
            setTimerID(vertx.setTimer(period, cbk -> publicationActionOnPeriodicTimer(period)));
            LOGGER.debug("TimerId set to {0}", getTimerID());
        } else {
            LOGGER.warn("Skip reset publication period request as timer is already running");
        }
    }

    /**
     * release semaphore and reset publication at end of current period
     *
     * @param period publication period
     */
    protected void endPublication(Optional<Integer> period) {
        // Rewinds the buffer's dequeue position first so the next run reads from the beginning.
        // The permit is released only after the timer has been re-armed.
        buffer.resetDequeueData();
        period.ifPresent(this::resetPublicationPeriod);
        publisherMessageHandler.logNumberOfFilesSuccessfullyDequeue();
        LOGGER.debug("Releasing publisher semaphore for period ''{0}''", period.orElse(null));
        PUBLISHER_SEMAPHORE.release();
        MonitoringLogger.logEvent("Publisher", "end");
        MonitoringLogger.logDuration("Publisher");
        LOGGER.debug("================== End Publication for period ''{0}'' ====================", period.orElse(null));
    }

    /**
     * Publication action executed every publication period
     *
     * @param period publication period
     */
    private void publicationActionOnPeriodicTimer(Integer period) {
        try {
            LOGGER.debug("Acquiring publisher semaphore for period ''{0}''", period);
            // The fired timer's id is stale now; clearing it lets resetPublicationPeriod arm the
            // next timer.
            setTimerID(0L);
            LOGGER.debug("TimerId set to {0}", getTimerID());
            // start only if no other publication is in progress
            if (PUBLISHER_SEMAPHORE.tryAcquire()) {
                if (getConfigStatus().equals(PublisherActivationMode.CONFIG_ENABLED_STRING)) {
                    LOGGER.debug("================== Start Publication for period ''{0}'' ====================", period);

                    // This is to reset maxMessage publication value.
                    publisherMessageHandler.resetMaxMessagePublication();
                    // 1440 minutes is 24 hours.
                    startPublicationPeriod(Optional.of(period), 1440);     //period up to one day
                } else {
                    LOGGER.info("Publisher not configured to start, ending publication for period ''{0}''", period);
                    // The permit was taken, so it has to be released; passing an empty period
                    // stops the timer chain until startPublication arms it again.
                    endPublication(Optional.empty());
                }
            } else {
                LOGGER.warn("================== Publication for period ''{0}'' already in progress ====================", period);
                if (getConfigStatus().equals(PublisherActivationMode.CONFIG_ENABLED_STRING)) {
                    Optional.of(period).ifPresent(this::resetPublicationPeriod);
                }
            }
        } catch (Exception exception) {
            LOGGER.error("An exception happened while publishing, ending publication for period ''{0}''",
                exception, period);
            // Any exception releases the permit and re-arms the timer for the same period.
            endPublication(Optional.of(period));
        }
    }

    /**
     * Function to publish all blocks in the data buffer
     *
     * @param period publication period
     */
    private void publishBlocks(Optional<Integer> period, ESXEDMLegacyTopologyCcApiTopology updatedTopology) {

        // Each pass reads and sends one batch through the handler, records success, and asks the
        // buffer whether more data remains. If more remains, it calls itself with the same
        // topology; if the buffer is drained, it goes to restartOneDayPublication; on a failure it
        // records the failure and ends the run.
        LOGGER.debug("Publish blocks for period ''{0}''", period.orElse(null));

        // When the transport is inactive, the run ends at once without touching the diagnostics or
        // the last publication status.
        if (!transport.getMessageTransportPublication().isActive()) {
            LOGGER.debug("Message transport is not active. Skip publication");
            endPublication(period);
            return;
        }

        publisherMessageHandler.readAndSendData(updatedTopology)
            .compose(ar -> {
                // The Redis diagnostics update is started here but not awaited before the buffer
                // check.
                updateDiagnostics(true);
                return buffer.hasMoreData();
            })
            .onSuccess(hasMoreData -> {

                PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.SUCCESS.value());
                if (Boolean.FALSE.equals(hasMoreData)) {
                    MonitoringLogger.logEvent("Publisher", "end");
                    restartOneDayPublication(period, updatedTopology);
                } else {
                    publishBlocks(period, updatedTopology);
                }
            })
            .onFailure(fail -> {
                PublisherStateManager.getInstance().setLastPublicationStatus(DiagnosticInformationLastPublicationStatus.Value.FAILURE.value());
                updateDiagnostics(false);
                LOGGER.warn("Data block dequeue or sending to the remote connectivity has failed for period ''{0}''", fail, period.orElse(null));
                endPublication(period);
            });


    }

    private void restartOneDayPublication(Optional<Integer> period, ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        // The buffer's first measurement time is in epoch seconds, and it is compared with the
        // moment 24 hours before now.
        Instant initialMeasurementRecordTimestampTruncated = Instant.ofEpochSecond(buffer.getInitialMeasurementRecordTimeStamp());
        Instant currentTimestampTruncated = Instant.now().minus(ChronoUnit.DAYS.getDuration());
        LOGGER.debug("Initial measurement record timestamp truncated: {0}", initialMeasurementRecordTimestampTruncated);
        LOGGER.debug("Current timestamp truncated: {0}", currentTimestampTruncated);
        // Restarts from the beginning of the buffer only when fewer than 200 messages have been
        // sent and the first record is at least a day old. For example, a first record 30 hours
        // old passes, because now minus 24 hours is not before it. A first record 2 hours old ends
        // the run, and a count of 200 ends it whatever the timestamps.
        if (publisherMessageHandler.getMaxMessagePublication() < MAXIMUM_PUBLICATION_SENT
                && !currentTimestampTruncated.isBefore(initialMeasurementRecordTimestampTruncated)) {
            LOGGER.debug("Restart one day of publication");
            buffer.resetDequeueData();
            publishBlocks(period, updatedTopology);
        } else {
            LOGGER.debug("Ending publication for period ''{0}'' as published up the current day ({1}) or maximum number of publication sent to the cloud at once", period.orElse(null), currentTimestampTruncated);
            endPublication(period);
        }
    }

    public void updateDiagnostics(boolean success) {
        // Read-modify-write of the stored diagnostics record, mirrored in the in-memory
        // diagnostics. Success stamps last_publication. Failure stamps last_publication_failure
        // and increments the counter. When the record is absent, the method returns early, and
        // even the in-memory counter is not incremented.
        redis.getVariants(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId()).onSuccess(resultString -> {
            if (resultString == null) {
                return;
            }
            JsonObject diagJson = new JsonObject(resultString);
            if (success) {
                diagnostics.put("last_publication", DateConversionUtility.getDate(TimeMachine.now()));
                diagJson.getJsonObject("elements").getJsonObject("last_publication")
                    .put("value", diagnostics.getString("last_publication"));
            } else {
                diagnostics.put("last_publication_failure", DateConversionUtility.getDate(TimeMachine.now()));
                // The assignment inside put increments the field and caches the new value in one
                // step, so a counter of 4 becomes 5 in both places.
                diagnostics.put("publication_failure_counter", nPublicationFailure = nPublicationFailure + 1);
                diagJson.getJsonObject("elements").getJsonObject("last_publication_failure")
                    .put("value", diagnostics.getString("last_publication_failure"));
                diagJson.getJsonObject("elements").getJsonObject("publication_failure_counter")
                    .put("value", diagnostics.getLong("publication_failure_counter"));
            }
                redis.hset(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId(),
                    "_variants", diagJson.toString(),
                    result -> LOGGER.debug((result ? "Succeeded" : "Failed") + " to update diagnostics")
                );

            }).onFailure(fail -> LOGGER.error("Unable to get edge_application:57d from redis"));
    }

    /**
     * Retrieve current publisher diagnostics
     *
     * @return publisher diagnostics
     */
    @Override
    public JsonObject getDiagnostics() {
        return diagnostics;
    }

    @Override
    public boolean isPublicationInProgress() {
        // Reflects only whether a run holds the permit, not whether the publisher is enabled.
        return PUBLISHER_SEMAPHORE.availablePermits() <= 0;
    }

    @Override
    public Future<ForumStatusEnum> manualPublish() {
        try {
            LOGGER.info("Acquiring publisher semaphore for serviceResponse");
            // A busy publisher rejects the request with invalid-request, and the permit held by
            // the other run is left untouched.
            if (!PUBLISHER_SEMAPHORE.tryAcquire()) {
                LOGGER.warn("Duplicate Publisher Not Started.");
                return Future.succeededFuture(ForumStatusEnum.STD_ERR_INVALID_REQUEST);
            } else {
                if (getConfigStatus().equals(PublisherActivationMode.CONFIG_ENABLED_STRING)) {
                    LOGGER.info("================== Start Manual Publication ====================");
                    // This is to reset maxMessage publication value.
                    publisherMessageHandler.resetMaxMessagePublication();
                    // The empty period marks this as manual, so no timer is re-armed when it ends.
                    // OK is returned as soon as the request is sent, before any data has gone out.
                    startPublicationPeriod(Optional.empty(), 1440);
                    return Future.succeededFuture(ForumStatusEnum.STD_INF_OK);

                } else {
                    LOGGER.error("Publisher not configured to start");

                    // The permit was taken just above, and it has to be given back because no run
                    // will call endPublication.
                    PUBLISHER_SEMAPHORE.release();
                    return Future.succeededFuture(ForumStatusEnum.STD_ERR_INTERNAL_ERROR);

                }
            }

        } catch (Exception e) {
            LOGGER.error("An exception happened while publishing, releasing semaphore", e);
            PUBLISHER_SEMAPHORE.release();
            return Future.succeededFuture(ForumStatusEnum.STD_ERR_INTERNAL_ERROR);

        }
    }

    /**
     * Send MessageBus a message to start publication for a given period
     *
     * @param period           publication period, empty for a manual publication
     * @param durationInMinute number of minutes the publication should cover
     */
    protected void startPublicationPeriod(Optional<Integer> period, int durationInMinute) {
        // Published to every consumer at this address; the run continues in the consumer, and this
        // method returns without waiting for it.
        vertx.eventBus().publish(EVENTBUS_MESSAGE_START_PUBLICATION, new PublicationRequest(period, durationInMinute));
    }

    protected void startPublicationPeriod(PublicationRequest req) {
        LOGGER.debug("Start publication for period {0} for a duration of {1} minutes", req.period.orElse(null), req.durationInMinute);
        // The duration started here is closed by logDuration in endPublication.
        MonitoringLogger.logEvent("Publisher", "start");
        MonitoringLogger.startDuration("Publisher");
        // The publication continues on this verticle's context, so the blocks are processed on the
        // verticle's own thread. If the topology fetch fails, an error is logged and the
        // publication is ended on that path.
        topologyManager.getUpdatedTopology()
                .onSuccess(topology -> context.runOnContext(h -> publishBlocks(req.period, topology)))
                .onFailure(fail -> {
                    LOGGER.error("Failure during publication : {0}",fail.getMessage(), fail);
                    context.runOnContext(h -> endPublication(req.period));
                });

    }


    private Long getTimerID() {
        return timerID;
    }

    private void setTimerID(Long timerID) {
        this.timerID = timerID;
    }

    /**
     * Get configured interval
     *
     * @return interval
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Define the interval used for publication
     *
     * @param interval interval in msec
     */
    public void setInterval(int interval) {
        // A non-positive value falls back to the shared default, so 0 or -5 gives the default
        // while 30000 is kept as 30000.
        if (interval > 0) {
            this.interval = interval;
        } else {
            this.interval = SharedConstants.DEFAULT_PUBLICATION_INTERVAL;
        }
    }

    private void setSerialNumber(String serialNumber) {
        // A null value is ignored and the previous value kept.
        if (serialNumber != null) {
            this.serialNumber = serialNumber;
        }
    }

    /**
     * Get the version
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Set the version, ignored if null
     *
     * @param version version
     */
    public void setVersion(String version) {
        if (version != null) {
            this.version = version;
        }
    }

    @Override
    public PublisherActivationMode getConfigStatus() {
        return configStatus;
    }

    /**
     * Get publication period of publisher client
     *
     * @return publication period
     */
    @Override
    public int getPublicationPeriod() {
        return getInterval();
    }


    /**
     * Update publisher configuration status
     *
     * @param configStatus configuration status
     */
    public void updateConfigStatus(PublisherActivationMode configStatus) {
        this.configStatus = configStatus;
        // Mirrors the enabled flag into the shared StateManager so that other components see it.
        StateManager.getInstance().setPublisherActive(getConfigStatus() == PublisherActivationMode.CONFIG_ENABLED_STRING);
    }


    /**
     * Set forum key value store service
     *
     * @param forumService the forum service to be used
     */
    private void setForumService(ForumService forumService) {
        this.forumService = forumService;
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
     * Calculate publisher status based on publication monitoring data
     *
     * @return {@link PUBLISHER_STATUS} - the publisher status
     */
    @Override
    public PUBLISHER_STATUS calculatePublisherStatus() {
        // Delegates to the message handler, which is only created during start.
        return publisherMessageHandler.calculatePublisherStatus();
    }

    @Override
    public void resetPublicationFailureCount() {
        // Resets only the in-memory counter; the stored value follows on the next failure, which
        // writes 1.
        nPublicationFailure = 0L;
    }

    void changeConnectivityTarget(ConnectivityTarget connectivityTarget) {
        // Changes the live target only; the stored settings are not touched.
        transport.setMessageTransportPublication(connectivityTarget);
    }

    @Override
    public Future<ForumStatusEnum> updatePublisherParameters(PublisherSettings settings) {
        // When no settings are stored, nothing is written and object-not-found is returned.
        return redis.getVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY)
            .compose(result -> {
                if (result == null) {
                    return Future.succeededFuture(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND);
                } else {
                    return updatePublisherSettings(result, settings);
                }
            });
    }

    private Future<ForumStatusEnum> updatePublisherSettings(String result, PublisherSettings settings) {
        if (result == null) {
            LOGGER.debug("No data received by forum to configure publisher !");
            return Future.succeededFuture(ForumStatusEnum.APP_INF_NO_DATA);
        }
        // Overlays platform, period, format and include-past-data from the request onto the stored
        // record, keeping its other fields.
        var redisPublisherSettings = new RedisPublisherSettings();
        redisPublisherSettings.setValue("_variants", result);
        redisPublisherSettings.setPlatform(settings.getPlatform());
        redisPublisherSettings.setPeriod(settings.getPeriod());
        redisPublisherSettings.setFormat(settings.getFormat());
        redisPublisherSettings.setIncludePastData(settings.getIncludePastData());

        // The stored interval is not applied to the running timer here; it takes effect the next
        // time initPublication runs, as in startPublication or restartPublisher. A failed write,
        // or a failure inside compose, is turned into invalid-request.
        return redis.setVariants(RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY,
                redisPublisherSettings.getRedisValue("_variants"))
            .compose(updateResult -> {
                LOGGER.debug("Publisher settings updated successfully for [{0}] with period ''{1}'' for platform ''{2}''",
                    RedisBaseConfigObject.DATA_PUBLISHING_SETTINGS_KEY, settings.getPeriod(), settings.getPlatform());

                // A null platform leaves the live transport target as it is.
                if (settings.getPlatform() != null) {
                    changeConnectivityTarget(settings.getPlatform());
                } else {
                    LOGGER.error("platform {0} does not support {1} format", settings.getPlatform(), settings.getFormat());
                }
                return Future.succeededFuture(ForumStatusEnum.STD_INF_OK);
            }).recover(fail -> {
                LOGGER.error("Failed to update root publication configuration : ", fail);
                return Future.succeededFuture(ForumStatusEnum.STD_ERR_INVALID_REQUEST);
            });
    }

    @Override
    public Future<Void> updatePublisherActivationMode(PublisherActivationMode activationMode, OffsetDateTime notUsedInOldPublisher) {
        // Compared with the in-memory status, not with Redis, so a repeated request writes
        // nothing.
        if (!isActivationModeChanged(activationMode)) {
            LOGGER.info("Publisher activation mode not changed, already in the requested state.");
            return Future.succeededFuture();
        }

        LOGGER.info("Updating publisher activation mode: {0}", activationMode);

        // The mode is persisted first; if the write fails, a failed future with a fixed message is
        // returned and the publisher state is not changed. Enabling sends an audit record before
        // starting, while disabling stops without an audit record.
        return

            redis.setVariants(RedisBaseConfigObject.DATA_PUBLISHING_ACTIVATION_MODE,
                new JsonObject().put("value", activationMode.value()).toString())
                .recover(failure -> Future.failedFuture("Failed to write activation mode in redis database"))
                    .compose(success -> {
                        {

                            LOGGER.info("Write activation mode in redis database changed, updating publisher activation mode: {0}", activationMode);

                            if (activationMode == PublisherActivationMode.CONFIG_ENABLED_STRING) {
                                // The audit uses the transport's current target in lower case.
                                String protocol = transport.getConnectivityTarget().value().toLowerCase();
                                auditLogger.sendAudit("ID_DATA_PUBLICATION_STATUS_CHANGE", protocol, protocol , "Start_Publication");
                                startPublication();

                            } else {
                                stopPublication();
                            }

                            return Future.succeededFuture();
                        }
                    });

    }

    @Override
    public void restartPublisher() {
        // Only an enabled publisher restarts: stopPublication cancels the timer and clears its id
        // so that startPublication can reload the settings and arm a fresh timer with the new
        // interval.
        if (getConfigStatus() == PublisherActivationMode.CONFIG_ENABLED_STRING) {
            stopPublication();
            startPublication();
        }
    }

    public boolean isActivationModeChanged(PublisherActivationMode activationMode) {
        // Enum constants are singletons, so reference comparison decides the change.
        return getConfigStatus() != activationMode;
    }
}
