/*
 * Reads model element values on a schedule and stores them in a time-series buffer, using an
 * in-memory list of sampling groups that says which elements are read at which period. At start,
 * Redis supplies the activation mode and the groups. One boundary-aligned timer per
 * DataSamplingPeriod then calls collectData, which reads the grouped elements through the
 * WatermarkObjectReader, turns each response into a double and enqueues it, while Diagnostics
 * counts good and bad results. Groups are created, removed and associated through forum service
 * requests and Redis bindings. Device add, delete and all-devices messages on the event bus keep
 * groups and database files in step. Two concurrent maps record which elements already have their
 * unit and name, and that choice decides the stereotype used to read them.
 */
package com.se.iotbridge.sampler;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDataSamplingGroup;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.databuffer.interfaces.AppendApi;
import com.se.iotbridge.databuffer.utilities.SamplingUtilities;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.forum.GroupRedisHelper;
import com.se.iotbridge.forum.mqtt.MqttTopic;
import com.se.iotbridge.forum.reader.Partition;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.diagnostic.Diagnostics;
import com.se.iotbridge.sampler.historization.DataMonitoringManager;
import com.se.iotbridge.sampler.implementation.DataSamplingGroup;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;
import com.se.iotbridge.sampler.model.MeasurementNameAndUnitInformation;
import com.se.iotbridge.sampler.model.MeasurementNameAndUnitInformationImpl;
import com.se.iotbridge.sampler.model.SamplerChronoUnit;
import com.se.iotbridge.sampler.model.defaults.DefaultElementsHelper;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.subscription.DeviceChangeNotifier;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisherImpl;
import com.se.iotbridge.utilities.ExecutionQueueManager;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;

import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mqtt.Begin;
import mqtt.Context;
import mqtt.End;

/**
 * Manager Verticle which holds buffer class instances and handles timer based collection of
 * Forum model elements into the buffer.
 *
 */
public class SamplerManagerImpl extends ForumVerticle implements GroupInfo, SamplerManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamplerManagerImpl.class);
    /**
     * Quality text that getObject accepts as valid, as it does a null quality; any other quality
     * turns the value into a NaN.
     */
    private static final String FORUM_GOOD_QUALITY = "Good";

    /**
     * Threshold used by associateAndBindMeasurements: lists of this many accepted elements or more
     * are bound in Redis in chunks of this size, and smaller lists are bound in one call.
     */
    public static final int CHUNK_SIZE_ASSOCIATE_REDIS = 1000;

    public static final String STEREOTYPES = "stereotypes";
    private static final String RT = "RT";
    private static final String RETAIN = "RETAIN";
    /**
     * Stereotype used for elements whose unit and name are already cached; elements still missing
     * them are read with DEFAULT_STEREO_TYPE instead.
     */
    private static final JsonObject RT_STEREO_TYPE_JSON = new JsonObject().put(STEREOTYPES, new JsonArray()
            .add(RT).add(RETAIN));
    private static final JsonObject DEFAULT_STEREO_TYPE_JSON = new JsonObject().put(STEREOTYPES, new JsonArray()
            .add("").add(RETAIN));
    /**
     * Grouping key for measurements that belong to no group; associateAndBindMeasurements and
     * getGroupsByElementIds drop this bucket right after grouping.
     */
    private static final String NO_GROUP = "NO_GROUP";

    public static final Stereotype RT_STEREOTYPE = new Stereotype(RT_STEREO_TYPE_JSON);

    public static final Stereotype DEFAULT_STEREO_TYPE = new Stereotype(DEFAULT_STEREO_TYPE_JSON);

    /**
     * Returned by getUnitMeasurementName when a response has no value or no JSON object to parse,
     * so the caller still gets a non-null name and unit object.
     */
    public static final MeasurementNameAndUnitInformation DEFAULT_MEASUREMENT_NAME_UNIT =
            new MeasurementNameAndUnitInformationImpl("", "");

    /**
     * Elements whose unit and measurement name were read, keyed by forum id; sampleElements reads
     * these with RT_STEREOTYPE. Entries arrive from the map below through initUnits, and
     * dissociateGroupService and removeAllGroups remove them.
     */
    private final Map<String, DataSamplingElement> dataSamplingUnitInitializedElementsMap = new ConcurrentHashMap<>(5000);
    /**
     * Elements still waiting for unit and name, keyed by forum id; they are read with
     * DEFAULT_STEREO_TYPE. sampleElements adds a requested element here unless the initialized map
     * already holds it.
     */
    private final Map<String, DataSamplingElement> dataSamplingUnitNotIntialiazedElementsMap = new ConcurrentHashMap<>(5000);
    /**
     * Suffix for the names built in createGroup; for example a frequency of 300 gives
     * 300_seconds_group.
     */
    private static final String GROUP_NAME = "_seconds_group";

    /**
     * Time-series store that receives enqueued values. It also handles database migration, file
     * cleanup and flushing for this manager.
     */
    private final AbstractTimeSeriesStorage buffer;
    private final RedisDatabase redis;
    /**
     * lookup table for timer id's
     */
    private final Map<Long, DataSamplingPeriod> timerLookup = new ConcurrentHashMap<>();
    /**
     * Sampling group data structure
     */
    protected final List<DataSamplingGroup> dataSamplingGroups = new CopyOnWriteArrayList<>();
    /**
     * Per-period counters: collectData starts an interval with the element count, and
     * updateDiagnostics finishes it once isProcessed reports that every result has been counted.
     */
    private final Diagnostics diagnostics = new Diagnostics();
    /**
     * Sampler status
     */
    private String configStatus;
    /**
     * Forum service collection set by initForumServiceImpl. removeGroup, createGroup and
     * associateElementsHelper send their requests through it, so those calls need start to have
     * run first.
     */
    private ForumService forumService;
    private DefaultElementsHelper defaultElementsHelper;
    /**
     * Reader used for all element reads. It stays null until start builds it after startPromise
     * completes, unless the second constructor supplied one, and sampleElements fails while it is
     * null.
     */
    private WatermarkObjectReader forumObjectReader;
    private final PublisherManager publisherManager;
    private final DataMonitoringManager dataMonitoringManager;
    private final MqttMessagePublisherImpl mqttMessagePublisher;
    /**
     * Running count of requested reads that got no response, or whose whole batch failed. It is
     * only ever increased, and getCommunicationDiagnostics reports it.
     */
    public final AtomicLong samplerFailedCount = new AtomicLong(0);

    // queue associating added devices to the default sampling group
    private ExecutionQueueManager<ResponseWithServiceReturn, String>
            computeDefaultGroupExecutionQueueManager;

    /**
     * Constructor that accepts a buffer.
     *
     * @param redisClient       A RedisDatabase that accepts values to Redis, this is used to store values in the Redis
     *                          cache
     * @param buffer            An instance of a time series store buffer.
     * @param publisherManager  An instance of a publisher manager.
     * @param dataMonitoringManager  An instance of a data monitoring manager.
     * @param mqttMessagePublisher An instance of a MQTT publisher.
     */
    public SamplerManagerImpl(RedisDatabase redisClient, AbstractTimeSeriesStorage buffer,
                              PublisherManager publisherManager, DataMonitoringManager dataMonitoringManager,
                              MqttMessagePublisherImpl mqttMessagePublisher) {
        // Leaves forumObjectReader null; start creates it once startPromise completes.
        this.redis = redisClient;
        this.buffer = buffer;
        this.publisherManager = publisherManager;
        this.dataMonitoringManager = dataMonitoringManager;
        configStatus = "Enabled";
        this.mqttMessagePublisher = mqttMessagePublisher;
    }

    /**
     * Constructor that accepts a custom forum object reader.
     *
     * @param redisClient            A RedisDatabase that accepts values to Redis, this is used to store values in the Redis
     *                               cache
     * @param buffer                 An instance of a time series store buffer.
     * @param watermarkObjectReader  An instance of a forum object reader
     * @param publisherManager       An instance of a publisher manager.
     * @param dataMonitoringManager  An instance of a data monitoring manager.
     * @param mqttMessagePublisher An instance of a MQTT publisher.
     */
    public SamplerManagerImpl(RedisDatabase redisClient, AbstractTimeSeriesStorage buffer,
                              WatermarkObjectReader watermarkObjectReader,
                              PublisherManager publisherManager, DataMonitoringManager dataMonitoringManager,
                              MqttMessagePublisherImpl mqttMessagePublisher) {
        this.redis = redisClient;
        this.buffer = buffer;
        this.configStatus = "Enabled";
        // start replaces this reader with a new one once startPromise completes.
        this.forumObjectReader = watermarkObjectReader;
        this.publisherManager = publisherManager;
        this.dataMonitoringManager = dataMonitoringManager;
        this.mqttMessagePublisher = mqttMessagePublisher;
    }

    /**
     * Two chains run independently here. The Redis chain loads the activation mode and the groups,
     * then either enters maintenance mode and announces a migration, or starts the timers
     * directly. The second chain waits for startPromise, which is handed to connectToForum, then
     * builds the reader and registers the device handlers. A timer that fires before the reader
     * exists makes sampleElements fail.
     */
    @Override
    public void start(Promise<Void> startPromise) {
        LOGGER.info("Starting Sampler");

        // Must run before any remove, create or associate service call because those use
        // forumService; readGroups may already call removeGroup for a group that fails to load.
        initForumServiceImpl();
        connectToForum(startPromise);

        redis.isConnected().compose(connectStatus -> (initializeConfigStatus()))
                .compose(configResponse -> readGroups())
                .compose(res -> {
                    // With a migration pending, timers are not started here;
                    // checkAndStartTimetMigration starts them after the migration finishes,
                    // whether it succeeded or failed.
                    if (buffer.isTimetMigrationNeeded()) {
                        StateManager.getInstance().setState(StateManager.Action.MAINTENANCE_MODE, StateManager.State.IN_PROGRESS);
                        sendBeginMigrationMqttMessage();
                    } else {
                        startCollecting();
                    }
                    return Future.succeededFuture();
                })
                .onSuccess(res -> LOGGER.info("Sampler started"))
                .onFailure(throwable -> LOGGER.error("Error on starting sampler", throwable));

        startPromise.future()
                .compose(res -> {
                    // forumConsumer and context come from ForumVerticle; the reader is replaced
                    // here even if a constructor supplied one.
                    forumObjectReader = new WatermarkObjectReader(forumConsumer, context);
                    return Future.succeededFuture();
                })
                .compose(res -> (this.handlerDeviceAddOrDelete()))
                .onSuccess(success -> LOGGER.debug("Sampler starting promise success"))
                .onFailure(throwable -> LOGGER.error("Fail during sampler startup ", throwable));
    }

    /**
     * Returns null when the message has no body, and the callers then ignore the notification.
     */
    private String getDeviceId(Message<DeviceChangeNotifier.DeviceChangeNotification> notification) {
        DeviceChangeNotifier.DeviceChangeNotification notificationBody = notification.body();
        return (notificationBody == null) ? null : notificationBody.deviceName;
    }

    /**
     * Registered only when the buffer asks for a default group, so the queue manager has been
     * created whenever this runs; the device id is passed to the queue as both key and argument.
     */
    public void notifyDeviceAdd(Message<DeviceChangeNotifier.DeviceChangeNotification> messageNotification) {
        String deviceId = getDeviceId(messageNotification);

        if (deviceId != null) {
            // associations to the default group are queued one at a time
            computeDefaultGroupExecutionQueueManager.execute(deviceId, deviceId);
        }
    }

    /**
     * Work item run by the execution queue: the helper associates the device's elements to the
     * default group using Redis, and any failure of that future is logged here.
     */
    private Future<ResponseWithServiceReturn>
    associateToDefaultSamplingGroup(String deviceId) {
        LOGGER.debug("Associate to default sampling group - {0}", deviceId);
        return this.defaultElementsHelper.associateDeviceElementsToTheDefaultGroup(deviceId, redis)
                .onFailure(fail -> LOGGER.error("Something went wrong during device association to the " +
                        "default group : ", fail));


    }

    public void notifyDeviceDelete(Message<DeviceChangeNotifier.DeviceChangeNotification> messageNotification) {
        String deviceId = getDeviceId(messageNotification);
        if (deviceId != null) {
            // The groups holding the device's elements are collected before handleDeviceRemoval
            // runs, so they reflect membership before the removal. They are passed as the current
            // set with an empty target set, so each is reported as updated if Redis still lists it
            // and as removed otherwise.
            List<String> elements = getSampledElementsForDevice(deviceId);
            Map<String, List<String>> currentSamplingGroups = this.getGroupsByElementIds(elements);
            this.defaultElementsHelper.handleDeviceRemoval(deviceId);
            // update device subscribers if there the device linked to sampling group
            if (!currentSamplingGroups.keySet().isEmpty()) {
                this.computeAndSendSamplingGroupsUpdatesNotification(new HashSet<>(), currentSamplingGroups.keySet())
                        .onFailure(failure ->
                                LOGGER.error("Error occur during send notification sampling group ids {0} notification " +
                                        "for subscribers", currentSamplingGroups.keySet(), failure));
            } else {
                LOGGER.debug("No notification sent, any sampling group contains elements for device {0}", deviceId);
            }
        }

    }

    /**
     * Cleans removed databases and orphan files for the notified devices,
     * then checks whether the timet migration has to be started.
     *
     * @param messageNotification notifications of all known devices
     */
    private void notifyAllDevices(Message<List<DeviceChangeNotifier.DeviceChangeNotification>> messageNotification) {
        if (messageNotification == null) {
            return;
        }
        List<DeviceChangeNotifier.DeviceChangeNotification> notifications = messageNotification.body();
        if(notifications == null || notifications.isEmpty()){
            return;
        }
        // Runs on a worker thread. Removal of deleted databases is started without waiting for it.
        // Orphan files of the listed devices are then cleaned, and the migration check runs when
        // that cleanup completes, whether it succeeded or failed.
        vertx.executeBlocking(ignored -> {
            List<String> deviceIds = notifications.stream()
                    .map(e -> e.deviceName)
                    .collect(Collectors.toList());
            this.buffer.deleteRemovedDatabase(redis);  // delete removed tsdb files if any
            LOGGER.info("cleanDbFiles for {0}", deviceIds);
            this.buffer.cleanDbFiles(redis, deviceIds)
                    .onSuccess(filesDeletionResult ->  LOGGER.info("Files deleted as part of the cleanup, Count: {0}",
                            (filesDeletionResult != null) ? filesDeletionResult : 0))
                    .onFailure(r -> LOGGER.info("Deleting orphan file failed: ", r))
                    .onComplete(res -> this.checkAndStartTimetMigration());
            return;
        });
    }

    /**
     * Called after device cleanup. The migration runs only if it is still needed and start put the
     * state into maintenance mode. When it finishes, the state returns to IDLE and timers start
     * whatever the outcome, and an END message reports SUCCESS or ABORTED. If the conditions are
     * not met, an ABORTED END is published and no timers are started here.
     */
    protected void checkAndStartTimetMigration() {
        if (this.buffer.isTimetMigrationNeeded() && StateManager.getInstance().isMaintenanceMode()) {
            LOGGER.info("Start rrd files header migration");
            this.buffer.migrateTimetDatabase()
                    .onComplete(res -> {
                        StateManager.getInstance().setState(StateManager.Action.MAINTENANCE_MODE, StateManager.State.IDLE);
                        this.startCollecting();
                    })
                    .onSuccess(res -> LOGGER.info("Migration rrd files header success"))
                    .onFailure(fail -> LOGGER.error("Failed to migrate rrd files header", fail))
                    .onComplete(res -> sendEndMigrationMqttMessage(res.succeeded() ? End.Status.SUCCESS : End.Status.ABORTED));
        } else {
            sendEndMigrationMqttMessage(End.Status.ABORTED);
        }
    }

    /**
     * Published when start finds a pending migration; it carries a random correlation id and the
     * current epoch second as its timestamp.
     */
    private void sendBeginMigrationMqttMessage() {
        Begin begin = new Begin();
        begin.setCorrelationData(UUID.randomUUID().toString());
        begin.setAction(Begin.Action.BEGIN);
        begin.setTimestamp(String.valueOf(Instant.now().getEpochSecond()));
        this.mqttMessagePublisher.publish(begin, MqttTopic.MIGRATION_STATUS.getFullTopic(), true);
    }

    /**
     * The END message has no correlation id and carries an empty unconfigured_measurements list in
     * its context.
     */
    private void sendEndMigrationMqttMessage(End.Status status) {
        End message = new End();
        message.setCorrelationData(null);
        message.setAction(End.Action.END);
        message.setTimestamp(String.valueOf(Instant.now().getEpochSecond()));
        message.setStatus(status);

        Context ctx = new Context();
        ctx.setAdditionalProperty("unconfigured_measurements", Collections.emptyList());
        message.setContext(ctx);

        this.mqttMessagePublisher.publish(message, MqttTopic.MIGRATION_STATUS.getFullTopic(), true);
    }

    /**
     * Here, we initialize the existed Forum Service Impl for sampler and register it
     **/
    public void initForumServiceImpl() {
        // The buffer builds a service bound to Redis and to this manager, which is registered in
        // the shared base collection at MEDIUM priority. The collection, not the single service,
        // becomes forumService.
        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();
        ForumService samplerForumService = buffer.buildCompatibleForumService(redis, this);
        forumInstance.registerForumService(samplerForumService, ForumServiceCollection.ServicePriority.MEDIUM);
        setForumService(forumInstance);
    }


    /**
     * Get module sampling activation mode to identify if the module should start to sample data or not
     */
    protected Future<Void> initializeConfigStatus() {
        // Reads the _variants field of the activation mode object. A missing field gives Disabled;
        // otherwise the value string is stored as it is, and startCollecting treats only exactly
        // Enabled as active. The promise completes in both cases, so start always goes on to
        // readGroups.
        Promise<Void> configStatusPromise = Promise.promise();
        redis.hget(IoTModelIds.DATA_SAMPLING_ACTIVATION_MODE.getId(), "_variants", configResult -> {
            if (null != configResult) {
                JsonObject statusJson = new JsonObject(configResult);
                setConfigStatus(statusJson.getString("value"));
            } else {
                setConfigStatus("Disabled");
            }
            configStatusPromise.complete();
        });
        return configStatusPromise.future();
    }

    public void removeInMemoryElementsAndHandleDeviceDeletion(String deviceId) {

        // Every element of the device is dissociated from every group. dissociateGroupService also
        // drops each element from both unit maps, even for groups that never held it. The buffer
        // is then told about the deletion.
        List<String> groups = this.getGroupIds();
        List<String> elements = this.getSampledElementsForDevice(deviceId);

        groups.forEach(grp -> elements.forEach(e -> this.dissociateGroupService(grp, e)));

        if (null != this.buffer) {
            this.buffer.HandleDeviceDeletion(deviceId);
        }

    }

    /**
     * Registers the event bus consumers for device add, delete and all-devices notifications.
     * The add consumer is only registered when a default sample group has to be created.
     */
    protected Future<Void> handlerDeviceAddOrDelete() {

        // Built here and not in the constructor because it needs the reader that start creates
        // just before this call.
        defaultElementsHelper = new DefaultElementsHelper(forumObjectReader, this, this);
        // Without a default group, neither the add consumer nor its queue is created, so
        // notifyDeviceAdd cannot be reached; the delete and all-devices consumers are registered
        // in both cases.
        if (buffer.doWeCreateDefaultSampleGroup()) {
            // compute default group through a single-slot execution queue
            this.computeDefaultGroupExecutionQueueManager =
                    new ExecutionQueueManager<>(vertx, 1, this::associateToDefaultSamplingGroup);

            MessageConsumer<DeviceChangeNotifier.DeviceChangeNotification> notifyDeviceAddConsumer =
                    vertx.eventBus().consumer("DeviceNotifyAdd");
            notifyDeviceAddConsumer.handler(this::notifyDeviceAdd);
        }

        MessageConsumer<DeviceChangeNotifier.DeviceChangeNotification> notifyDeviceDeleteConsumer =
                vertx.eventBus().consumer("DeviceNotifyDelete");
        notifyDeviceDeleteConsumer.handler(this::notifyDeviceDelete);

        MessageConsumer<List<DeviceChangeNotifier.DeviceChangeNotification>> notifyAllDevicesConsumer =
                vertx.eventBus().consumer("DeviceNotifyAll");
        notifyAllDevicesConsumer.handler(this::notifyAllDevices);

        return Future.succeededFuture();
    }

    /**
     * Reschedule timer from the lookup table with the new interval value of the same frequency group.
     *
     * @param id of the timer that we want to reschedule, this is what timer function provides to us at callback.
     */
    private void rescheduleInterval(long id) {
        // setTimer is evaluated before remove, so the new timer id is stored with the old period
        // and the old id disappears. Each timer fires once and is re-armed here, which keeps
        // firings aligned to period boundaries. An id missing from the map, for example after
        // stopCollecting cleared it, is not re-armed.
        if (this.timerLookup.containsKey(id)) {
            timerLookup.put((vertx.setTimer(millisToNextInterval(timerLookup.get(id)), this::collectData)), timerLookup.remove(id));
        } else {
            LOGGER.error("Can't Reschedule Timer as it doesn't exist.");
        }
    }


    /**
     * Fill in the sampling group data structure with what we read from redis.
     *
     * @return future completed once the groups are loaded
     */
    public Future<Void> readGroups() {
        Promise<Void> groupPromise = Promise.promise();

        // The sampling function's _out_rel lists group ids under has_sampling_group; each id's
        // Redis hash is then read and converted by computeRedisDataSamplingGroup. If the field or
        // the relation is missing, the promise completes with no groups loaded.
        redis.hget(RedisBaseConfigObject.DATA_SAMPLING_FUNCTION, "_out_rel", outRel -> {
            RedisDataSamplingGroup redisDataSamplingGroup = new RedisDataSamplingGroup();
            if (outRel != null) {
                JsonObject outRelJson = new JsonObject(outRel);
                // The sampling function has no group relation, so no groups are loaded. The same
                // applies if the _out_rel field is absent entirely.
                if (!outRelJson.containsKey("has_sampling_group")) {
                    groupPromise.complete();
                    return;
                }
                JsonArray jsonArr = outRelJson.getJsonArray("has_sampling_group");
                int numberOfGroups = jsonArr.size();
                // An empty array completes the promise here, because the loop below never runs.
                if (jsonArr.isEmpty()) {
                    groupPromise.tryComplete();
                }
                for (int i = 0; i < numberOfGroups; i++) {
                    String groupId = jsonArr.getJsonObject(i).getString("_id");
                    // this group id is skipped
                    if (groupId.equalsIgnoreCase("edge_application:7b")) {
                        if (i == numberOfGroups - 1) {
                            groupPromise.tryComplete();
                        }
                        continue;
                    }
                    // The index and the count are copied so the callback can tell whether it
                    // handles the last id.
                    int currentRecord = i;
                    // A fresh RedisDataSamplingGroup is filled and converted for every group.
                    redis.hgetall(groupId, tags -> computeRedisDataSamplingGroup(tags, new RedisDataSamplingGroup(), groupId, groupPromise,
                            currentRecord, numberOfGroups));
                }
            } else {
                groupPromise.complete();
            }
        });
        return groupPromise.future();
    }

    private void computeRedisDataSamplingGroup( JsonObject tags, final RedisDataSamplingGroup redisDataSamplingGroup,
                                                final String groupId, final Promise<Void> groupPromise,
                                                int currentRecord, int numberOfGroups) {
        // Each field that is present is parsed from its JSON string into the group object before
        // conversion, and absent fields stay unset. A group that fails to load is removed through
        // the forum service, and the read fails only if that removal fails.
        if (tags != null) {
            if (tags.getString("_variants") != null) {
                redisDataSamplingGroup.setValue("_variants", new JsonObject(tags.getString("_variants")));
            }
            if (tags.getString("_out_rel") != null) {
                redisDataSamplingGroup.setValue("_out_rel", new JsonObject(tags.getString("_out_rel")));
            }
            if (tags.getString("_in_rel") != null) {
                redisDataSamplingGroup.setValue("_in_rel", new JsonObject(tags.getString("_in_rel")));
            }
            if (tags.getString("_id") != null) {
                redisDataSamplingGroup.setValue("_id", new JsonObject(tags.getString("_id")));
            }

            boolean loadGroupSucceeded = redisDataSamplingGroup.loadGroupInfoFromLoadedJson();
            final DataSamplingGroup dsg = redisDataSamplingGroup.toDataSamplingGroup();

            if(loadGroupSucceeded && dsg != null) {
                dataSamplingGroups.add(dsg);
            } else {
                LOGGER.warn("Fail to load group details for id  {0}, trying to remove it", groupId);
                this.removeGroup(groupId)
                        .onFailure(throwable -> {
                            groupPromise.fail("Fail to remove corrupted sampling group from redis");
                        });
            }
            // The promise completes when the callback for the last index arrives (a skipped last
            // id completes it in readGroups). It is also completed if that hgetall returns null.
            // Because callbacks can arrive out of order, earlier groups may still be loading then.
            if (currentRecord == numberOfGroups - 1) {
                groupPromise.tryComplete();
            }
        } else if (currentRecord == numberOfGroups - 1) {
            groupPromise.tryComplete();
        }
    }

    /**
     * Create a timer for each sampling frequency group.
     * Timer ID's are stored in a lookup table with their respective intervals.
     */
    protected void startCollecting() {
        LOGGER.info("Start collecting from thread {0}", Thread.currentThread().getName());

        // Runs only when no timers exist and the status is exactly Enabled, so repeated calls do
        // not create duplicate timers. One timer is created for each DataSamplingPeriod value even
        // if no group uses that period; such ticks find no elements and only reset diagnostics.
        if (timerLookup.isEmpty() && "Enabled".equals(this.getConfigStatus())) {

            Arrays.stream(DataSamplingPeriod.values()).forEach(dataSamplingPeriod -> {
                        DataSamplingPeriod period = timerLookup.put((vertx.setTimer(millisToNextInterval(dataSamplingPeriod),
                                this::collectData)), dataSamplingPeriod);
                    }
            );
        } else {
            LOGGER.info("Timer map not empty. Must already be collecting or sampling is disabled.");
        }

    }


    /**
     * This method is the driver that collects data at the buffer per group based on the timer.
     * Pass all IDS from given frequency group into a list to be collected at buffer.
     * {@link Diagnostics} tracks processed, unprocessed, good and bad measurements.
     * Calls fill samples after buffer provides us dataset.
     *
     * @param id Timer id that we want to use to collect data
     */
    private void collectData(long id) {
        // Ids not in the map are ignored, so a timer that fires after stopCollecting cleared the
        // map does nothing and is not re-armed.
        if (timerLookup.containsKey(id)) {
            DataSamplingPeriod timeSlot = timerLookup.get(id);
            LOGGER.trace("collectData Handler Called with id of : {0} Which is {1}", id, timeSlot);

            // Collecting all unique ID's into set
            Set<DataSamplingElement> elementsToSample = getAllElementsToSample(timeSlot);

            // internal call to rescheduling timer immediately
            rescheduleInterval(id);

            // Each element is stamped with this slot; updateDiagnostics and enqueueDataAsync later
            // read it to find the element's period and group.
            if (!elementsToSample.isEmpty()) {
                elementsToSample.forEach(x -> x.setTimeSlot(timeSlot));
                diagnostics.start(elementsToSample.size(), timeSlot);
                sampleElements(elementsToSample, timeSlot);
            } else {
                // A period with nothing to sample resets its previous diagnostics object, if one
                // exists.
                if (diagnostics.hasInterval(timeSlot)) {
                    diagnostics.resetLastDiagnosticsObject(timeSlot);
                }
            }
        }
    }

    /**
     * Elements of every group with this period are merged into one set, so an element found twice
     * counts once under DataSamplingElement equality.
     */
    @Override
    public Set<DataSamplingElement> getAllElementsToSample(DataSamplingPeriod timeSlot) {
        return dataSamplingGroups.stream()
                .filter(group -> group.getGroupPeriod() == timeSlot)
                .map(DataSamplingGroup::getGroupElements)
                .map(Map::values)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Returns the live list, not a copy. Because it is a CopyOnWriteArrayList, callers can iterate
     * over it while groups change.
     */
    @Override
    public List<DataSamplingGroup>  getAllSamplingGroups() {
        return this.dataSamplingGroups;
    }

    /**
     * If Unit & Measurement Name has been initialized we pass it under a different processing mechanism
     *
     * @param responseWithObject Response information from the request
     */
    private void initUnits(ResponseWithObjects responseWithObject) {
        // Marks the element as unit-initialized and moves it from the uninitialized map to the
        // initialized one, so its next read uses RT_STEREOTYPE. putIfAbsent keeps any entry
        // already in the initialized map. The filter in processUnitObjects calls this only for ids
        // present in the uninitialized map.
        if (null != dataSamplingUnitNotIntialiazedElementsMap.get(responseWithObject.getForumId())) {
            dataSamplingUnitNotIntialiazedElementsMap.get(responseWithObject.getForumId()).setUnitInitialized(true);
        }
        dataSamplingUnitInitializedElementsMap.putIfAbsent(responseWithObject.getForumId(),
                dataSamplingUnitNotIntialiazedElementsMap.get(responseWithObject.getForumId()));
        dataSamplingUnitNotIntialiazedElementsMap.remove(responseWithObject.getForumId());
    }

    /**
     * Enqueue results from buffer to their respective elements.
     *
     * @param defaultResponse        responses read with the default stereotype
     * @param rtResponse             responses read with the RT stereotype
     * @param samplerRequestCount    the total of amount of elements requested to be sampled
     * @param initUnitsMap           Elements Map for quick access contains elements which already had their units initialized or default units initialized
     * @param uninitializedUnitsMap  uninitialized units map for cross referencing to avoid for loops.
     * @return future that returns as complete or failed depending on all of completions results.
     */
    private Future<Void> processUnitObjects(List<ResponseWithObjects> defaultResponse,
                                           List<ResponseWithObjects> rtResponse,
                                            long samplerRequestCount,
                                            Map<String, DataSamplingElement> initUnitsMap,
                                           Map<String, DataSamplingElement> uninitializedUnitsMap) {
        // Only responses to default-stereotype reads promote elements, and only when the response
        // has an id and a value.
        defaultResponse.stream().filter(e -> validateResponseSync(e)
                && dataSamplingUnitNotIntialiazedElementsMap.containsKey(e.getForumId()))
                .forEach(this::initUnits);

        // RT and default responses are processed together; the parallel streams only gather them
        // into one list.
        List<ResponseWithObjects> allResults = Stream.concat(
                        rtResponse.parallelStream(),
                        defaultResponse.parallelStream()
                )
                .collect(Collectors.toList());

        // Keys from both maps are merged, and an id present in both keeps the entry from the
        // uninitialized map.
        Map<String, DataSamplingElement> allElements = Stream.concat(
                        initUnitsMap.entrySet().parallelStream(),
                        uninitializedUnitsMap.entrySet().parallelStream()
                )
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e2  // if there are duplicates, pick the second one
                ));

        // Requests that got no response count as failures; for example 10 requested and 8
        // responses adds 2.
        samplerFailedCount.addAndGet(samplerRequestCount - allResults.size());

        return sampleElements(allElements, allResults);
    }

    /**
     * Build {@link MeasurementNameAndUnitInformation} from a {@link ResponseWithObjects}
     *
     * @param response response of the object to sample
     * @return {@link MeasurementNameAndUnitInformation} in all the cases, if no information could be
     * get return empty information {@link #DEFAULT_MEASUREMENT_NAME_UNIT}
     */
    private static MeasurementNameAndUnitInformation getUnitMeasurementName(ResponseWithObjects response) {
        // The unit comes from the unit field. The name comes from alias for custom model ids and
        // from name otherwise, and each defaults to an empty string. For example, a custom id with
        // alias Flow and unit m3 gives the name Flow and the unit m3.
        if (response.getValue().getValue() == null) {
            LOGGER.warn("Fail to get measurement unit and name. Response status: {0}", response.getValue().getStatus());
            return DEFAULT_MEASUREMENT_NAME_UNIT;
        }
        Optional<JsonObject> jsonValue = ForumServiceUtility
                .findFirstJsonObjectFromJsonObject(response.getValue().getValue());
        if (!jsonValue.isPresent()) {
            LOGGER.warn("Fail to parse JSON response for unit and name");
            return DEFAULT_MEASUREMENT_NAME_UNIT;
        }
        String measurementUnit = "";
        if (jsonValue.get().getString("unit") != null) {
            measurementUnit = jsonValue.get().getString("unit");
        }
        String measurementName = "";
        if (ForumServiceUtility.isCustomModelId(response.getForumId())) {
            // extract alias if the element his a custom model element
            if (jsonValue.get().getString("alias") != null) {
                measurementName = jsonValue.get().getString("alias");
            }
        } else {
            if (jsonValue.get().getString("name") != null) {
                measurementName = jsonValue.get().getString("name");
            }
        }

        return new MeasurementNameAndUnitInformationImpl(measurementName, measurementUnit);
    }

    /**
     * Cross reference elements that are to be sampled with the map passed as a parameter
     *
     * @param dataSamplingElements set of elements to look for
     * @param dataSamplingMap map to cross reference
     * @return Data sampling entries that match between both the set
     */
    private static Map<String, DataSamplingElement> crossReferenceMap(Set<DataSamplingElement> dataSamplingElements,
                                                                      Map<String, DataSamplingElement> dataSamplingMap) {
        // Keeps only the map entries whose element is among the requested ones, so cached elements
        // that are not sampled in this period are not read.
        return dataSamplingMap.entrySet().stream()
                .filter(e -> dataSamplingElements.contains(e.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Read all samples of the given elements from the forum and enqueue them into the buffer.
     * Elements whose units are not initialized yet are read with the default stereotype,
     * the others with the RT stereotype.
     *
     * @param dataSamplingElements All of the info units that we want to store samples for
     * @param dataSamplingPeriod   Iteration of the timer instance.
     * @return future completed once all elements are processed
     */
    private Future<Void> sampleElements(Set<DataSamplingElement> dataSamplingElements,
                                       DataSamplingPeriod dataSamplingPeriod) {
        // Fails when nothing is requested or when the reader does not exist yet; the second case
        // happens when a timer fires before start has built the reader.
        if (dataSamplingElements.isEmpty()) {
            return Future.failedFuture("No elements to sample");
        }
        if (forumObjectReader == null) {
            LOGGER.warn("Forum Head is not started , please start forum head ");
            return Future.failedFuture("Forum Head is not started , please start forum head ");
        }

        MonitoringLogger.logEvent("Sampler", "Start");
        MonitoringLogger.startDuration("Sampler");

        // Elements that are not yet unit-initialized and are not already in the initialized map
        // are recorded in the uninitialized map, so they are read with the default stereotype
        // below.
        dataSamplingElements.stream()
                .filter(e -> !e.getUnitInitialized()
                        && !dataSamplingUnitInitializedElementsMap.containsKey(e.getForumID()))
                .forEach(e -> {
                    DataSamplingElement element = dataSamplingUnitNotIntialiazedElementsMap.put(e.getForumID(), e);
                });

        LOGGER.debug("Handling  {0} sampling elements on the buffer", dataSamplingElements.size());

        /*
              sort result elements basing on element unit initialized status
              cross reference elements found in dataSamplingUnitInitializedElementsMap
              and outer join with dataSamplingElements to not keep the elements not on
              the requested elements
        */
        Map<String, DataSamplingElement> initializedCrossReferencesValues =
                crossReferenceMap(dataSamplingElements, this.dataSamplingUnitInitializedElementsMap);

        /*
            cross reference elements found in dataSamplingUnitNotIntialiazedElementsMap
            and outer join with dataSamplingElements to not keep the elements not on
            the requested elements
          */
        Map<String, DataSamplingElement> unInitializedCrossReferencesValues =
                crossReferenceMap(dataSamplingElements, this.dataSamplingUnitNotIntialiazedElementsMap);

        // Total number of requested reads; processUnitObjects uses it to count missing responses,
        // and the whole amount is added to samplerFailedCount if the batch fails.
        long samplerRequestCount = unInitializedCrossReferencesValues.size() +
                initializedCrossReferencesValues.size();

        // longer read timeout for sampling periods of ten minutes or more
        final Integer timeoutDelay = dataSamplingPeriod.getPeriod() >= DataSamplingPeriod.TEN_MINUTES.getPeriod()?
                WatermarkObjectReader.EXTENDED_DELAY: WatermarkObjectReader.STANDARD_DELAY;

        // Each read runs only when its map has entries; an empty map yields an immediate empty
        // list, so the other read still goes ahead.
        Future<List<ResponseWithObjects>> unInitObjects = unInitializedCrossReferencesValues.isEmpty()
                ? Future.succeededFuture(Collections.emptyList())
                : this.forumObjectReader.readObjects(new HashSet<>(unInitializedCrossReferencesValues.keySet()),
                        timeoutDelay, Relation.NONE_RELATION, DEFAULT_STEREO_TYPE)
                .onFailure(fail -> LOGGER.error("Fail to read unInitObjects : {0}", fail.getMessage(),fail));


        Future<List<ResponseWithObjects>> initObjects = initializedCrossReferencesValues.isEmpty()
                ? Future.succeededFuture(Collections.emptyList())
                : this.forumObjectReader.readObjects(new HashSet<>(initializedCrossReferencesValues.keySet()),
                        timeoutDelay, Relation.NONE_RELATION, RT_STEREOTYPE)
                .onFailure(fail -> LOGGER.error("Fail to read initObjects : {0}", fail.getMessage(),fail));

        // transform runs on both outcomes, so a failed read becomes an empty list and the other
        // set is still enqueued. The result fails only when processUnitObjects fails, which
        // happens when any single enqueue fails.
        return unInitObjects.transform(unInitObjectsValues -> initObjects.transform(initObjectsValues ->
                        processUnitObjects(unInitObjectsValues.failed() ? Collections.emptyList() :
                                        unInitObjectsValues.result(),
                                initObjectsValues.failed() ? Collections.emptyList() :
                                        initObjects.result(),
                                samplerRequestCount,
                                initializedCrossReferencesValues,
                                unInitializedCrossReferencesValues)))
                .onSuccess(result -> {
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace("Elements sampled successfully first set {0}, second set {1}",
                                unInitializedCrossReferencesValues.keySet(), initializedCrossReferencesValues.keySet());
                    }
                    MonitoringLogger.logEvent("Sampler", "End");
                    MonitoringLogger.logDuration("Sampler");
                })
                .onFailure(failure -> {
                    samplerFailedCount.addAndGet(samplerRequestCount);
                    LOGGER.error("Could not sample elements: {0}", (failure == null) ? "" : failure.getMessage(), failure);
                    MonitoringLogger.logEvent("Sampler", "End");
                    MonitoringLogger.logDuration("Sampler");
                });
    }

    /**
     * Enqueue results from buffer to their respective elements
     * And convert a set of read future to a composite future
     * each read is being converted using a {@link Map}
     *
     * @param dataSamplingElements where we want to save sampling data
     * @param readResults   list of future of {@link ResponseWithObjects} to be processed
     * @return a composite future at its completion it is invoked
     * the public {@link #sampleElements(Set, DataSamplingPeriod)} will generate the sampler manager metrics
     */
    private Future<Void> sampleElements(
            Map<String, DataSamplingElement> dataSamplingElements,
            List<ResponseWithObjects> readResults) {
        // Each response becomes one enqueue future with its own diagnostics update. join waits for
        // every future, so all results are counted before the promise settles. On failure, the
        // message lists the ids gathered in failObjects, separated by commas. An empty response
        // list gives an empty join, which succeeds.
        Promise<Void> promise = Promise.promise();
        List<String> failObjects = new ArrayList<>();
        // Minutes since the epoch, shared by every response in this batch; for example 150000 ms
        // gives 2 because the division truncates.
        int timeStamp = (int) (System.currentTimeMillis() / 60000);

        /*
          Models element as composite futures
          then join them
         */
        List<Future> futures =
                readResults.stream()
                        .map(response -> {
                            return enqueueData(timeStamp, dataSamplingElements, response)
                                    .onSuccess(dataSamplingElement ->
                                            updateDiagnostics(dataSamplingElement, true))
                                    .onFailure(failure ->
                                            handleSamplingRequestFailure(dataSamplingElements, failObjects, response, failure));
                                            })
                        .collect(Collectors.toList());

        CompositeFuture.join(futures)
                .onSuccess(result -> promise.complete())
                .onFailure(fail -> promise.fail(failObjects.stream()
                        .map(Object::toString)
                        .collect(Collectors.joining(", "))));
        return promise.future();
    }

    private void handleSamplingRequestFailure(Map<String, DataSamplingElement> dataSamplingElements,
                                    List<String> failObjects,
                                    ResponseWithObjects response,
                                    Throwable failure) {
        // Placeholder for diagnostics. It is replaced by the map lookup when the map is non-empty
        // and the response has an id; that lookup can return null, which updateDiagnostics
        // ignores. Only responses with an id are added to failObjects.
        DataSamplingElement element = new DataSamplingElement("NoForumId");
        if (null != dataSamplingElements && !dataSamplingElements.isEmpty()) {
            if (null != response && null != response.getValue() && null != response.getValue().getId()) {
                element = dataSamplingElements.get(response.getValue().getId().toString());
                LOGGER.debug("Fail to enqueue element {0} because {1}", (element != null) ?
                        element.getForumID() : "No forum id", failure.getMessage());
                failObjects.add(response.getValue().getId().toString());
            }
            updateDiagnostics(element, false);
        } else {
            updateDiagnostics(element, false);
        }
    }

    /**
     * Start diagnostic updates
     *
     * @param element     Information  of the return from the good or bad results
     * @param good        value defining if the result was good
     */
    private void updateDiagnostics(DataSamplingElement element, boolean good) {
        // Both outcomes update the period's counters and the current diagnostics for the element's
        // group in Redis. Once isProcessed reports the interval complete it is finished, so the
        // next diagnostics.start in collectData begins a fresh interval.
        if (null != element) {
            DataSamplingPeriod period = element.getTimeSlot();
            if (good) {
                diagnostics.incrementGoodMeasurements(period);
            } else {
                diagnostics.incrementBadMeasurements(period);
            }
            diagnostics.updateCurrentDiagnostics(period, element.getGroupId(), redis);

            if (diagnostics.isProcessed(period)) {
                diagnostics.finishCurrentInterval(period);
            }
        }
    }

    /**
     * Extract the measured value from a response and enqueue it into the buffer.
     *
     * @param timeStamp Current time encoded to minutes
     * @param dataSamplingElements Data Sampling elements associated to each response
     * @param response  Current response to proceed
     */
    private <T> Future<DataSamplingElement> enqueueData(int timeStamp,
                                              Map<String, DataSamplingElement> dataSamplingElements,
                                              ResponseWithObjects response) {
        // Only the first key of the value object is used as the measurement type. The element's
        // unit and name are filled from this response until they are marked initialized.
        if (null != response &&
                null != response.getValue() &&
                null != response.getValue().getId() &&
                null != response.getValue().getId().toString() &&
                null != response.getValue().getValue()) {
            JsonObject jsonValue = response.getValue().getValue();
            String measurementType = jsonValue.iterator().next().getKey();
            if (measurementType == null) {
                return Future.failedFuture("Measurement type is null");
            }
            DataSamplingElement dataSamplingElement =
                    dataSamplingElements.get(response.getValue().getId().toString());
            if(null == dataSamplingElement) {
                return Future.failedFuture("DataSamplingElement Null");
            }

            // set measurement name and unit
            if (null == dataSamplingElement.getUnitMeasurementName() ||
                    (null != dataSamplingElement.getUnitMeasurementName() &&
                            !dataSamplingElement.getUnitMeasurementName().isUnitInitialized())) {
                dataSamplingElement.setUnitMeasurementName(getUnitMeasurementName(response));
            }

            final JsonObject measurementTypeJson = jsonValue.getJsonObject(measurementType);
            if (null == measurementTypeJson) {
                return Future.failedFuture("Measurement type object doesn't exist");
            }
            //extract any object (double, int, boolean, string option or tbd) in the future
            Optional<Object> measureValue = getObject(measurementTypeJson);

            if (!measureValue.isPresent()) {
                // Api responded with an error message so we have nothing to enqueue.
                return Future.succeededFuture(dataSamplingElement);
            }

            // Numbers become doubles. Other values become NaN when quality is Bad, and otherwise
            // the buffer converts the string for that element. For example, quality Uncertain with
            // value 5 reaches here as Double.NaN from getObject and is enqueued as NaN, while
            // Uncertain with a string value reaches the buffer as the string NaN.
            Double data;
            if (!(measureValue.get() instanceof Number)) {
                String quality = measurementTypeJson.getString("quality");
                if ("Bad".equals(quality)) {
                    data = Double.NaN;
                } else {
                    data = this.buffer.getNumericValue(dataSamplingElement.getForumID(), measureValue.get().toString());
                }
            } else {
                data = ((Number) measureValue.get()).doubleValue();
            }

            return this.enqueueDataAsync(dataSamplingElement, data, timeStamp);
        }
        return Future.failedFuture("Cannot read measurement value from response: " + response);
    }

    /**
     * Returns the value when it is non-null and quality is absent or Good. Otherwise it returns
     * the string NaN for string values and Double.NaN for anything else, including a null value.
     * It returns empty only when a ClassCastException or NullPointerException is caught.
     */
    protected static Optional<Object> getObject(JsonObject measurementTypeJson) {
        Optional<Object>  measureValue = Optional.empty();
        try {
            String quality = measurementTypeJson.getString("quality");
            Object value = measurementTypeJson.getValue("value");

            if (null != value && (quality == null || FORUM_GOOD_QUALITY.equals(quality))) {
                measureValue = Optional.of(value);
            } else {
                if(value instanceof String) {
                    // the model type is string capable we retuirn an invalid value in a String type
                    measureValue = Optional.of("NaN");
                } else {
                    measureValue = Optional.of(Double.NaN);
                }
            }
        } catch (ClassCastException e) {
            LOGGER.error("Class cast exception ", e);
        } catch (NullPointerException e) {
            LOGGER.error("Null pointer exception while parsing elements {0}", e);
        }
        return measureValue;
    }

    @Override
    protected String getForumScope() {
        return "edge_application";
    }

    @Override
    public ForumService getForumService() {
        return forumService;
    }

    public void setForumService(ForumService forumService) {
        this.forumService = forumService;
    }

    @Override
    public String getConfigStatus() {
        return configStatus;
    }

    @Override
    public void setConfigStatus(String configStatus) {
        this.configStatus = configStatus;
    }

    /**
     * The status is set before timers are cancelled, so an enqueue still pending sees Disabled and
     * fails in enqueueDataAsync.
     */
    @Override
    public void disableSampling() {
        setConfigStatus("Disabled");
        stopCollecting();
    }

    private void stopCollecting() {
        LOGGER.info("Stop collecting");
        // disableSampling sets Disabled first, so in practice timers are cancelled here whenever
        // any exist; clearing the map also makes collectData ignore callbacks for old ids.
        if (!timerLookup.isEmpty() || !"Disabled".equals(this.getConfigStatus())) {

            for (Map.Entry<Long, DataSamplingPeriod> entry : this.timerLookup.entrySet()) {
                LOGGER.debug("Cancel timer for sampling period {0}", entry.getValue());
                vertx.cancelTimer(entry.getKey());
            }
            LOGGER.debug("Clear all sampling timers");
            this.timerLookup.clear();
        } else {
            LOGGER.debug("Timer map is empty and sampling is already disabled.");
        }
    }

    /**
     * The status is set first because startCollecting requires exactly Enabled.
     */
    @Override
    public void enableSampling() {
        setConfigStatus("Enabled");
        startCollecting();
    }

    /**
     * Same checks as the guard in enqueueData; used to decide which default responses promote unit
     * initialization.
     */
    private boolean validateResponseSync(ResponseWithObjects response){
        return null != response && null != response.getValue() && null != response.getValue().getId()
                && null != response.getValue().getId().toString() && null != response.getValue().getValue();
    }

    @Override
    public void addDataSamplingGroup(DataSamplingGroup dataSamplingGroup) {
        // An existing group with the same id is replaced, and the new group is added at the end of
        // the list either way.
        Optional<DataSamplingGroup> groupToReplace = dataSamplingGroups.stream()
                .filter(group -> group.getGroupId().equals(dataSamplingGroup.getGroupId())).findFirst();
        groupToReplace.ifPresent(dataSamplingGroups::remove);
        dataSamplingGroups.add(dataSamplingGroup);
    }

    @Override
    public List<String> getGroupIds() {
        return this.dataSamplingGroups.stream().map(DataSamplingGroup::getGroupId).collect(Collectors.toList());
    }


    @Override
    public List<String> getSampledElementsForDevice(String deviceID) {
        // Collects the forum ids, from all groups, that ForumServiceUtility attributes to the
        // device, in group order.
        List<String> elementsToRemove = new ArrayList<>();

        this.dataSamplingGroups.forEach(dataSamplingGroup -> dataSamplingGroup.getGroupElements().values().stream()
        .map(DataSamplingElement::getForumID)
        .filter(id -> ForumServiceUtility.isIdFromDevice(id, deviceID))
        .forEachOrdered(elementsToRemove::add));

        return elementsToRemove;
    }

    @Override
    public boolean removeDataSamplingGroup(String groupId) {
        // Returns false when no group has this id; only the first match is removed.
        Optional<DataSamplingGroup> groupToRemove = dataSamplingGroups.stream()
                .filter(group -> group.getGroupId().equals(groupId)).findFirst();
        return groupToRemove.map(dataSamplingGroups::remove).orElse(false);
    }

    @Override
    public int getNumberOfSamplesPerHour() {
        // Adds up each element's samples per hour from its time slot period in milliseconds; for
        // example a 600000 ms slot gives 3600 / 600 = 6. A period below 1000 ms makes the divisor
        // 0, and the caught ArithmeticException makes the whole result 0.
        try {
            return dataSamplingGroups
                    .stream()
                    .map(DataSamplingGroup::getGroupElements)
                    .map(Map::values)
                    .flatMap(Collection::stream)
                    .mapToInt(
                            element -> (60 * 60) / (element.getTimeSlot().getPeriod() / 1000)
                    ).sum();
        } catch (ArithmeticException e) {
            LOGGER.error("Error in Number of sample per hour : " + e.getMessage());
            return 0;
        }
    }

    @Override
    public int getTotalNumberOfSamples() {
        // Counts the elements of all groups, with the long count cast to int.
        return (int) dataSamplingGroups.stream()
                .map(DataSamplingGroup::getGroupElements)
                .map(Map::values)
                .flatMap(Collection::stream).count();

    }

    /**
     * An element id may belong to only one group in memory. The call fails if any group already
     * holds it, including the target group, or if the target group does not exist. On success the
     * new element is added to the group, and the unit maps are left untouched.
     */
    boolean associateGroupService(String groupID, String elementID) {

        DataSamplingElement dataSamplingElementToAdd = new DataSamplingElement(elementID);
        Optional<DataSamplingElement> possibleDuplicate =
                this.dataSamplingGroups.stream()
                        .map(DataSamplingGroup::getGroupElements)
                        .map(Map::values)
                        .flatMap(Collection::stream)
                        .filter(x -> x.getForumID().equals(elementID)).findFirst();

        Optional<DataSamplingGroup> possibleGroup = dataSamplingGroups.stream()
                .filter(group -> group.getGroupId().equals(groupID))
                .findFirst();

        if (!possibleDuplicate.isPresent() && possibleGroup.isPresent()) {
            dataSamplingGroups.get(dataSamplingGroups.indexOf(possibleGroup.get()))
                    .associateGroupService(dataSamplingElementToAdd);
            return true;
        } else {
            if (possibleDuplicate.isPresent()) {
                LOGGER.error("Fail to add {0} measurement to a group because it's part of another group {1}.",
                        elementID, possibleDuplicate.get().getGroupName());
            } else {
                LOGGER.error("Fail to add {0} measurement to a group because group doesn't exist",
                        elementID);
            }
            return false;
        }
    }

    boolean dissociateGroupService(String groupName, String elementID) {
        // Both unit maps lose the element first, even when the group does not exist, so a later
        // association starts again with the default stereotype. The return value is true whenever
        // the group exists, whether or not it held the element.
        dataSamplingUnitNotIntialiazedElementsMap.remove(elementID);
        dataSamplingUnitInitializedElementsMap.remove(elementID);
        DataSamplingElement dataSamplingElementToRemove = new DataSamplingElement(elementID);
        Optional<DataSamplingGroup> possibleGroup = dataSamplingGroups.stream()
                .filter(group -> group.getGroupId().equals(groupName))
                .findFirst();
        if (possibleGroup.isPresent()) {
            dataSamplingGroups.get(dataSamplingGroups.indexOf(possibleGroup.get()))
                    .dissociateGroupService(dataSamplingElementToRemove);
            return true;
        }
        return false;
    }

    @Override
    public boolean doesGroupNameAlreadyExist(String groupName) {
        return dataSamplingGroups.stream()
                .anyMatch(group -> group.getGroupName().equals(groupName));
    }

    @Override
    public boolean doesPeriodAlreadyExist(DataSamplingPeriod period) {
        return dataSamplingGroups.stream().anyMatch(group -> group.getGroupPeriod() == period);
    }
    @Override
    public Optional<String> getGroupIdForMeasurement(String measurementId) {
        // Returns the first group that holds the id; associateGroupService refuses to put an id
        // into a second group.
        return dataSamplingGroups.stream()
                .filter(group -> containsMeasurementId(group, measurementId))
                .map(DataSamplingGroup::getGroupId)
                .findFirst();

    }

    private static boolean containsMeasurementId(DataSamplingGroup group, String measurementId) {
        return group.getGroupElements().values().stream()
                .anyMatch(element -> Objects.equals(element.getForumID(), measurementId));
    }

    @Override
    public boolean doesGroupIdAlreadyExist(String groupId) {
        return dataSamplingGroups.stream().anyMatch(group -> group.getGroupId().equals(groupId));
    }

    @Override
    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    @Override
    public AbstractTimeSeriesStorage getTsdb() {
        return buffer;
    }

    @Override
    public Future<Void> removeGroup(String groupId) {
        // Sends the remove-group service request as an internal user, and this method does not
        // change dataSamplingGroups itself. The promise follows the validity of the forum
        // response.
        final Promise<Void> promise = Promise.promise();
        JsonObject removeGroupRequestJsonObject =
                new JsonObject()
                        .put("group_id", groupId);

        ServiceRequest removeGroupRequest = new ServiceRequest
                .ServiceBuilder(IoTModelIds.DATA_SAMPLING_REMOVE_GROUP_SERVICE.getId())
                .setRoles(RequestReference.INTERNAL_ROLES)
                .setUser("Internal")
                .setParams(removeGroupRequestJsonObject).build();

        LOGGER.info("Invoke remove sampling group service request for sampling group id ''{0}'': {1}", groupId,
                removeGroupRequest);
        this.forumService.invokeService(removeGroupRequest, result -> {
            if (ForumServiceHelpers.checkIsValidForumResponse(result)) {
                LOGGER.info("Result ''{0}'' for invoke remove sampling group service request for sampling group id " +
                        "''{1}'': {2}", result.result(), groupId, removeGroupRequest);
                promise.complete();

            } else {
                LOGGER.error("Fail during invoke remove sampling group service request for " +
                                "sampling group id ''{0}'': {1}", result.cause(), groupId,
                        removeGroupRequest);
                promise.fail(result.cause());
            }
        });
        return promise.future();
    }

    @Override
    public Future<Boolean> removeAllGroups(Set<String> samplingGroups) {
        // A null set gives false without sending any request. Both unit maps are cleared before
        // the requests go out. The composite is mapped to true whether it succeeds or fails, so
        // individual failures appear only in the removeGroup logs.
        if (samplingGroups == null) {
            LOGGER.warn("The set of sampling groups is null");
            return Future.succeededFuture(false);
        }
        LOGGER.info("Removing sampling groups: {0}", samplingGroups);
        List<Future> compositeFuture = new ArrayList<>();
        dataSamplingUnitNotIntialiazedElementsMap.clear();
        dataSamplingUnitInitializedElementsMap.clear();
        samplingGroups.stream().map(this::removeGroup).forEach(compositeFuture::add);

        return CompositeFuture.all(compositeFuture).transform(trans -> Future.succeededFuture(true));
    }

    @Override
    public Future<String> createGroup(int samplingFrequency) {

        // The name is the frequency followed by GROUP_NAME, for example 60 gives 60_seconds_group,
        // and the new id is read from group_id in the service return object.
        Promise<String> promise = Promise.promise();
        ServiceRequest createGroupRequest;
        JsonObject createGroupRequestJsonObject =
                new JsonObject()
                        .put("period", samplingFrequency)
                        .put("name", samplingFrequency  + GROUP_NAME);
        createGroupRequest = new ServiceRequest.
                ServiceBuilder(IoTModelIds.DATA_SAMPLING_CREATE_GROUP_SERVICE.getId())
                .setRoles(RequestReference.INTERNAL_ROLES)
                .setUser("Internal")
                .setParams(createGroupRequestJsonObject).build();

        this.forumService.invokeService(createGroupRequest, (handler) -> {
            if (ForumServiceHelpers.checkIsValidForumResponse(handler)) {
                JsonObject result = handler.result().toJson().getJsonObject("return");
                promise.complete(result.getString("group_id"));

            } else {
                promise.fail(handler.cause());
            }
        });
        return promise.future();
    }

    @Override
    public Future<Boolean> associateElementsHelper(List<String> filteredResults, String groupId) {
        LOGGER.info("Associating sampling elements for groupId ''{0}'': {1}", groupId, filteredResults);
        // On success the promise completes with no Boolean value; otherwise it fails with the
        // forum cause.
        Promise<Boolean> promise = Promise.promise();
        JsonArray elementIds = new JsonArray(filteredResults);
        JsonObject associatePayload = new JsonObject()
                .put("group_id", groupId)
                .put("element_id",elementIds);

        ServiceRequest serviceRequest = new ServiceRequest
                .ServiceBuilder(IoTModelIds.DATA_SAMPLING_ASSOCIATE_GROUP_SERVICE.getId())
                .setParams(associatePayload)
                .setRoles(RequestReference.INTERNAL_ROLES)
                .setUser("Internal")
                .build();

        LOGGER.info("Invoking associate elements: ServiceRequest ''{0}''", serviceRequest);
        this.forumService.invokeService(serviceRequest,
                result -> {
                    if (ForumServiceHelpers.checkIsValidForumResponse(result)) {
                        LOGGER.info("Result ''{0}'' returned for invoke forum service {1}", result.result(),
                                serviceRequest);
                        promise.complete();
                    } else {
                        LOGGER.error("Result ''{0}'' for invoke forum service failed", result.cause(), serviceRequest);
                        promise.fail(result.cause());
                    }
                });
        return promise.future();
    }

    @Override
    public Future<Set<String>> getSamplingGroupsId() {
        // Reads the out relation of the sampling function from Redis and extracts the group ids;
        // an empty value makes Optional.get throw, which fails the returned future.
        return RedisUtil.readObjectId(redis, IoTModelIds.DATA_SAMPLING_FUNCTION.getId(),
                        Relation.OUT_RELATION, null)
                .map(RedisUtil::getValueObject)
                .map(Optional::get)
                .compose(SamplingUtilities::getSamplingGroupsId);
    }

    @Override
    public String getSamplingGroupIdByFrequency(Integer samplingFrequency) {
        // The frequency is in seconds and periods are in milliseconds, so 600 matches a 600000 ms
        // group; the result is null when no group matches.
        return this.dataSamplingGroups.stream()
                .filter(samplingGroup -> samplingGroup.getGroupPeriod().getPeriod() == samplingFrequency * 1000)
                .findFirst()
                .map(DataSamplingGroup::getGroupId)
                .orElse(null);
    }

    /**
     * Checks just before writing that sampling is still enabled and that the first group with the
     * element's period still contains the element, so values read for an element that was
     * dissociated or disabled in the meantime are dropped as failures. Only the message of the
     * buffer's failure cause is passed on.
     */
    private Future<DataSamplingElement> enqueueDataAsync(DataSamplingElement element, Double numericValue,
                                                         int timeStamp) {
        // Get configuration status
        if ("Disabled".equals(this.getConfigStatus())) {
            return Future.failedFuture("Sampling is disabled at time of enqueue");
        }

        // Check if sampling group still exists and validate dataSamplingPeriod & groupId for element
        Optional<DataSamplingGroup> opGroup = dataSamplingGroups.stream().filter
                (x -> element.getTimeSlot().getPeriod() == x.getGroupPeriod().getPeriod()).findFirst();

        if (!opGroup.isPresent()) {
            return Future.failedFuture("Group no longer exists for element " + element.getForumID() + " @ " + element.getGroupId());
        }

        if (!opGroup.get().getGroupElements().containsKey(element.getForumID())) {
            return Future.failedFuture("Element no longer associated to group" + element.getForumID() + " @ " + element.getGroupId());
        }

        Promise<DataSamplingElement> enqueueDataPromise = Promise.promise();

        Future<Void> enqueueResultFuture = this.buffer.asyncEnqueue(timeStamp, element, numericValue, AppendApi.DataType.DOUBLE);
        enqueueResultFuture.onComplete(enqueueResult -> {
            if (enqueueResult.succeeded()) {
                enqueueDataPromise.complete(element);
            } else {
                enqueueDataPromise.fail(enqueueResult.cause().getMessage());
            }
        });

        return enqueueDataPromise.future();
    }



    @Override
    public boolean doesDefaultGroupExist() {
        // The default group is identified by the TEN_MINUTES period and the name
        // DefaultSamplingGroup, compared ignoring case.
        return this.dataSamplingGroups.stream()
                .anyMatch(group -> group.getGroupPeriod() == DataSamplingPeriod.TEN_MINUTES
                        && group.getGroupName().equalsIgnoreCase("DefaultSamplingGroup"));
    }

    @Override
    public String getDefaultGroupId() {
        // get(0) throws when no group matches, so callers depend on doesDefaultGroupExist being
        // true first.
        return this.dataSamplingGroups.stream()
                .filter(group -> group.getGroupPeriod() == DataSamplingPeriod.TEN_MINUTES
                        && group.getGroupName().equalsIgnoreCase("DefaultSamplingGroup"))
                .collect(Collectors.toList()).get(0).getGroupId();
    }




    /**
     * Convert a sampling period to the milliseconds left until the next aligned interval,
     * for example with 5 minutes at 13:03:45 the next interval is 13:05:00.
     *
     * @param samplingPeriod sampling period of the timer
     * @return the amount of milliseconds to the next interval.
     */
    private static long millisToNextInterval(DataSamplingPeriod samplingPeriod) {
        // Adding one period and truncating to the period's unit gives the next boundary after now.
        // For example, with a one-minute unit at 10:00:59.600, plus one minute is 10:01:59.600,
        // which truncates to 10:01:00; that leaves 400 ms, and the floor below raises it to 1000.
        // An unknown period keeps its raw period value.
        long nextInterval = (long) samplingPeriod.getPeriod();
        switch (samplingPeriod) {
            case ONE_MINUTE:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(1).truncatedTo(SamplerChronoUnit.MINUTES),
                        ChronoUnit.MILLIS);
                break;
            case TWO_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(2).truncatedTo(SamplerChronoUnit.TWOMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case THREE_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(3).truncatedTo(SamplerChronoUnit.THREEMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case FIVE_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(5).truncatedTo(SamplerChronoUnit.FIVEMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case SIX_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(6).truncatedTo(SamplerChronoUnit.SIXMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case TEN_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(10).truncatedTo(SamplerChronoUnit.TENMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case TWELVE_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(12).truncatedTo(SamplerChronoUnit.TWELVEMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case FIFTEEN_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(15).truncatedTo(SamplerChronoUnit.FIFTEENMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case TWENTY_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(20).truncatedTo(SamplerChronoUnit.TWENTYMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case THIRTY_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusMinutes(30).truncatedTo(SamplerChronoUnit.THIRTYMINUTES),
                        ChronoUnit.MILLIS);
                break;
            case SIXTY_MINUTES:
                nextInterval = LocalDateTime.now().until(
                        LocalDateTime.now().plusHours(1).truncatedTo(SamplerChronoUnit.HOURS),
                        ChronoUnit.MILLIS);
                break;
            default:
                LOGGER.error("Sampling Unit is out of Spec!");
                break;
        }
        // next interval is at least 1 second away
        if(nextInterval<1000) {
            nextInterval = 1000;
        }
        return nextInterval;
    }

    @Override
    public void flushService(Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        StateManager.Action action;
        // Flushing is refused while sampling is Enabled, while a publication is running, or while
        // another action is busy, each with its own status. Otherwise maintenance mode is set,
        // clearAll starts, and OK is answered at once without waiting for the clear. The state
        // returns to IDLE when clearAll completes, whether it succeeded or not.
        if (getConfigStatus().equals("Enabled")) {
            LOGGER.warn("Could not flush data. Sampler activated.");
            ForumServiceUtility.respondServiceStatus(serviceResponse,
                    ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName());
        } else if ((publisherManager).isPublicationInProgress()) {
            LOGGER.warn("Could not flush data. Publication in progress.");
            ForumServiceUtility.respondServiceStatus(serviceResponse,
                    ForumStatusEnum.APP_ERR_DATA_PUBLICATION_IN_PROGRESS.getStatusName());
        } else if ((action = StateManager.getInstance().getFirstBusyAction()) != null) {
            LOGGER.warn("Could not flush data. PaS is busy.");
            ForumServiceUtility.respondServiceStatus(serviceResponse, action.getErrorCode().getStatusName());
        } else {
            StateManager.getInstance().setState(StateManager.Action.MAINTENANCE_MODE, StateManager.State.IN_PROGRESS);
            this.buffer.clearAll()
                    .onFailure(failure -> LOGGER.error("Error flush data", failure))
                    .onComplete(res -> StateManager.getInstance().setState(StateManager.Action.MAINTENANCE_MODE, StateManager.State.IDLE));

            serviceResponse.handle(ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_INF_OK.getStatusName()));
        }
    }

    @Override
    public String getCommunicationDiagnostics() {
        // Combines the reader's counters with samplerFailedCount; the result is NOT_AVAILABLE
        // until start builds the reader.
        if (forumObjectReader != null) {
            return forumObjectReader.getCounterDiagnostic()
                    + ": Sampler Failed Count(potential missing data-points from last reboot):" + samplerFailedCount.get();
        } else {
            return "NOT_AVAILABLE";
        }
    }

    @Override
    public Future<Void> createOrMigrateDatabases(String groupId, List<String> elementIds) {
        return this.buffer.processDatabase(groupId, elementIds);
    }

    @Override
    public Future<Void> associateAndBindMeasurement(String groupId, String measurementId) {

        // The element is read with the extended delay to confirm it exists. A not-found error also
        // deletes its database and still fails, while other errors fail without deleting. On
        // success the element is added in memory and then bound to the group in Redis. If the
        // in-memory add is refused, the element is dissociated from the target group, which also
        // clears its unit map entries, and the call fails.
        return this.forumObjectReader.readObject(measurementId, WatermarkObjectReader.EXTENDED_DELAY)
                .recover(failure -> {
                    LOGGER.error("Measurement {0} no exist. Could not associate it.", failure, measurementId);
                    if (failure.getMessage().contains (ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName())) {
                        return this.buffer.deleteDatabase(measurementId)
                                .transform(complete -> Future.failedFuture(failure));
                    }
                    // don't delete db file as other type of error occurred
                    return Future.failedFuture(failure);
                })
                .compose(success -> {
                    if (associateGroupService(groupId, measurementId)) {
                        return GroupRedisHelper.bindGroupToElement(groupId, measurementId,
                                "samples", redis)
                                .onFailure(failure -> LOGGER.error("Fail during redis association for {0}", failure,
                                        measurementId));
                    } else {
                        this.dissociateGroupService(groupId, measurementId);
                        return Future.failedFuture("Internal error. Fail to associate measurement "
                                + measurementId);
                    }
                });
    }

    @Override
    public Future<Void> associateAndBindMeasurements(String groupId, List<String> elementIds) {

        // A null or empty list succeeds without doing any work.
        if (elementIds == null || elementIds.isEmpty()) {
            LOGGER.debug("No databases to associate to the group {0}", groupId);
            return Future.succeededFuture();
        }
        // Elements are grouped by their current group and dissociated from those groups first;
        // elements with no group skip this step.
        Map<String, List<String>> oldGroupIds = elementIds.stream()
                .collect(Collectors.groupingBy(e -> getGroupIdForMeasurement(e).orElse(NO_GROUP)));

        oldGroupIds.remove(NO_GROUP);

        return CompositeFuture.join(oldGroupIds.keySet().stream()
                        .map(oldGroupId -> dissociateAndUnbindMeasurements(oldGroupId, oldGroupIds.get(oldGroupId)))
                        .collect(Collectors.toList()))
                .transform(complete -> {
                                    // Runs whatever the dissociation results were. Elements that
                                    // associateGroupService refuses are left out of the Redis
                                    // binding without failing the call. For example, 2500 accepted
                                    // elements take the chunked path, while 999 are bound in one
                                    // call.
                                    List<String> elementsToBind = elementIds.stream()
                                            .filter(e -> associateGroupService(groupId, e))
                                            .collect(Collectors.toList());
                                    if (elementsToBind.size() >= CHUNK_SIZE_ASSOCIATE_REDIS) {
                                        Iterator<List<String>> chunked =
                                                Partition.ofSize(elementsToBind, CHUNK_SIZE_ASSOCIATE_REDIS).iterator();
                                        return GroupRedisHelper.recursiveBindGroupToElements(groupId, chunked ,
                                                "samples", redis);
                                    } else {
                                        return GroupRedisHelper.bindGroupToElements(groupId, elementsToBind,
                                                "samples", redis);
                                    }
                                }
                );
    }

    /**
     * Dissociates the specified measurements from the given group.
     *
     * @param groupId         the ID of the group
     * @param measurementIds  list of measurement IDs to dissociate
     * @return a future representing completion
     */
    @Override
    public Future<Void> dissociateAndUnbindMeasurements(String groupId, List<String> measurementIds) {

        // Returns a failure at the first element whose group is missing; elements handled before
        // it stay dissociated in memory and are not removed from Redis.
        for (String measurementId: measurementIds) {
            if (!dissociateGroupService(groupId, measurementId)) {
                return Future.failedFuture("Internal error. Fail to dissociate measurement" + measurementId);
            }
        }
        return GroupRedisHelper.removeElements(groupId, measurementIds,
                "samples", redis)
                .compose(success -> {
                    // After the Redis removal, each element's database is migrated with
                    // migrateDatabaseRRA. join waits for all of them, and the result fails if any
                    // migration returned false.
                    List<Future> futures = measurementIds.stream()
                            .map(measurementId -> this.buffer.migrateDatabaseRRA(measurementId)?
                            Future.succeededFuture() :
                            Future.failedFuture("Fail to migrate RRA database for element : " +
                            measurementId))
                            .collect(Collectors.toList());

                    return CompositeFuture.join(futures).compose(res -> Future.succeededFuture());
                }).mapEmpty();
    }

    @Override
    public boolean isElementsAlreadyAssignedToGroup(List<String> elementsIds, String group) {
        // The group id is compared ignoring case; the result is true if any listed id is already
        // in that group.
        return this.dataSamplingGroups.stream()
                .filter(g -> g.getGroupId().equalsIgnoreCase(group))
                .map(DataSamplingGroup::getGroupElements)
                .map(Map::values)
                .flatMap(Collection::stream)
                .map(DataSamplingElement::getForumID)
                .anyMatch(elementsIds::contains);
    }

    @Override
    public boolean isMeasurementAlreadyAssociated(String measurementId) {
        return getGroupIdForMeasurement(measurementId).isPresent();
    }

    @Override
    public Map<String, String> getCurrentMeasurementIdsGroupMap(List<String> measurementIds) {

        // Measurements that belong to no group are left out of the map.
        Map<String, String> measurementIdGroupMap = new HashMap<>();

        measurementIds.forEach(measurementId -> getGroupIdForMeasurement(measurementId).ifPresent(g -> {
            String s = measurementIdGroupMap.put(measurementId, g);
        }));
        return measurementIdGroupMap;
    }

    @Override
    public Future<Void> updateSamplingStatus(String samplingStatus) {
        // if already in the desired state, do nothing
        if (samplingStatus.equals(this.configStatus)) {
            LOGGER.info("Sampler activation mode not changed, already in the requested state.");
            return Future.succeededFuture();
        }
        // The status is written to Redis first, and timers change only after a successful write; a
        // failed write is reported as a persistence error status.
        return this.redis.setVariants(IoTModelIds.DATA_SAMPLING_ACTIVATION_MODE.getId(),
                        new JsonObject().put("value", samplingStatus).toString())
                .recover(failure -> {
                    LOGGER.error("Persisting sampler activation mode settings " +
                            "to Redis failed for sampling " +
                            "status ''{0}''", samplingStatus);
                    return Future.failedFuture(ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
                })
                .onSuccess(success -> {
                    // update the timers once the new status is persisted
                    if (samplingStatus.equalsIgnoreCase("Enabled")) {
                        this.enableSampling();
                    } else {
                        this.disableSampling();
                    }
                }).mapEmpty();
    }

    @Override
    public void removeInMemoryElements(String deviceId, List<String> elements) {
        // Every element is dissociated from every current group; a false result, logged here,
        // means the group was no longer present.
        List<String> groups = this.getGroupIds();
        groups.forEach(groupId ->
            elements.forEach(element -> {
              if(!this.dissociateGroupService(groupId, element)) {
                  LOGGER.error("Measurement {0} not removed from sampling group {1} for device {2}",
                          element, groupId, deviceId);
              }
            }));

    }

    @Override
    public Future<Void> deleteRemovedDatabase() {
        return this.buffer.deleteRemovedDatabase(redis);
    }

    @Override
    public Map<String, List<String>> getGroupsByElementIds(List<String> elementIds) {
        // Same grouping as in associateAndBindMeasurements: ids with no group fall into NO_GROUP,
        // which is removed, so the result maps group ids to their listed elements.
        Map<String, List<String>> oldGroupIds = elementIds.stream()
                .collect(Collectors.groupingBy(e -> getGroupIdForMeasurement(e).orElse(NO_GROUP)));

        oldGroupIds.remove(NO_GROUP);
        return oldGroupIds;
    }

    @Override
    public String getMigrationStatus() {
        return this.buffer.getMigrationStatus().value();
    }

    @Override
    public Future<Void> computeAndSendSamplingGroupsUpdatesNotification(Set<String> targetSamplingGroups,
                                                                Set<String> currentSamplingGroups) {
        LOGGER.debug("Trying to notify sampling group updates to device subscribers");
        // Fetches the group ids currently in Redis. Every group from either set that Redis still
        // lists counts as updated, and the rest count as removed. For example, target {A}, current
        // {B, C} and Redis {A, B} give updated {A, B} and removed {C}.
        return this.getSamplingGroupsId()
                .compose(samplingGroups -> {
                    Set<String> allGroups = new HashSet<>(targetSamplingGroups);
                    allGroups.addAll(currentSamplingGroups);
                    Set<String> groupsUpdated = allGroups.stream()
                            .filter(samplingGroups::contains)
                            .collect(Collectors.toSet());

                    Set<String> groupsRemoved = allGroups.stream()
                            .filter(group -> !samplingGroups.contains(group))
                            .collect(Collectors.toSet());
                    return this.dataMonitoringManager.notifyDeviceSubscribers(samplingGroups, groupsUpdated,
                            groupsRemoved);
                })
                .onSuccess(result -> LOGGER.debug("Sampling groups {0} update notification processed",
                        targetSamplingGroups))
                .onFailure(failure -> LOGGER.error("Error fail to notify sampling groups {0} updates " +
                                "to subscribers",
                        targetSamplingGroups))
                .mapEmpty();
    }

}
