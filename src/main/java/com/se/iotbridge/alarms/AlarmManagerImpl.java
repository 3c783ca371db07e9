/*
 * Keeps the detection alarm group's membership in step with lists of events, running as a forum
 * verticle. Incoming event ids become alarm ids, either by cutting off an "event:" prefix or by
 * mapping a device-id suffix through the PDM mapping, and all of them go out in one
 * associate-group service request. Removal reads the group's current "manages" relation from Redis
 * and sends one dissociate request for every alarm found. Both service calls go through the
 * inherited forumConsumer, and the forum connection is opened in start.
 */
package com.se.iotbridge.alarms;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.pdm.mapping.IotName;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.ForumVerticle;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.json.pointer.JsonPointer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class AlarmManagerImpl extends ForumVerticle implements AlarmManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlarmManager.class);
    public static final String ID_TAG = "_id";
    public static final String ALARM_ID_KEY = "alarm_id";

    /**
     * JSON pointer into the group's Redis value that leads to the array of managed entries; each
     * entry's "_id" is an alarm id.
     */
    private static final String MANAGES_JSON_PATH = "/$iot.alm.DetectionAlarmGroup/_out_rel/manages";

    private final RedisDatabase redis;
    /**
     * Assigned only in start, so getForumService returns null until the verticle has started.
     */
    private ForumService forumService;

    /**
     * Instantiates a new alarm manager.
     *
     * @param redisClient the redis client
     */
    public AlarmManagerImpl(final RedisDatabase redisClient) {
        this.redis = redisClient;

    }

    @Override
    public void start(Promise<Void> startPromise) {
        // Start is reported only when the connection promise settles: success completes
        // startPromise and a failure fails it with the same cause. The log line below runs right
        // after the connection begins, not after it finishes.
        Promise<Void> connectPromise = Promise.promise();
        this.forumService = ForumServiceCollection.getBaseForumService();
        connectToForum(connectPromise);
        connectPromise.future().onSuccess(handler -> startPromise.complete())
                .onFailure(startPromise::fail);

        LOGGER.info("Starting AlarmManager");
    }

    @Override
    public Future<Boolean> removeAllAlarmsSubscriptions() {
        // The alarm set is copied into a list because the dissociate request carries a list under
        // alarm_id.
        return readDetectionAlarms().compose(alarmToRemove -> dissociateAlarms(new ArrayList<>(alarmToRemove)));
    }

    private Future<Boolean> dissociateAlarms(List<String> alarmsToRemove) {
        // An empty group needs no remote call, so the result is true without contacting the forum.
        if (alarmsToRemove.isEmpty()) {
            return Future.succeededFuture(true);
        }
        ServiceRequest dissociateGroupServiceRequest = new ServiceRequest(IoTModelIds.EVENT_ALARM_DISSOCIATE_GROUP_SERVICE.getId(),
                new JsonObject().put("group_id", IoTModelIds.EVENT_ALARM_DETECTION_ALARM_GROUP.getId()).put(AlarmManagerImpl.ALARM_ID_KEY, alarmsToRemove),
                "Internal", RequestReference.INTERNAL_ROLES);
        // The response content is ignored and any reply maps to true; a failure is logged and
        // still returned as a failed future.
        return forumConsumer.invokeService(dissociateGroupServiceRequest).compose(res -> Future.succeededFuture(true))
                .onFailure((fail -> LOGGER.error("Fail to dissociate alarms {0}", fail.getMessage())));
    }

    @Override
    public List<String> getAlarmIdsForEvents(final Collection<String> listOfEventIds) {
        // Each event id yields zero or more alarm ids, and the per-event lists are flattened in
        // input order.
        return listOfEventIds.stream().map(eventId -> {
            // Ids already in the "event:" form need no mapping; "event:42" becomes "42".
            if(eventId.startsWith("event:")) {
                return Collections.singletonList(eventId.substring("event:".length()));
            }
            Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(eventId);
            // An id without a recognised device prefix contributes nothing.
            if (!prefix.isPresent()) {
                return Collections.<String>emptyList();
            }
            // A missing suffix falls back to the empty string, which is still passed to the PDM
            // lookup.
            List<com.se.gxl.forum.pdm.mapping.IotName> iotName = PdmMapper.getIotNamesFromPdmWithAttributes(
                    ForumServiceUtility.getDeviceIdSuffixWithPattern(eventId).orElse(""), "elements.state.value");
            return getReducedId(prefix.get(), iotName);
        }).collect(Collectors.toList()).stream().flatMap(Collection::stream).collect(Collectors.toList());
    }

    private List<String> getReducedId(final String prefix, final List<com.se.gxl.forum.pdm.mapping.IotName> iotName) {
        // A single mapped name counts only if its attribute path is exactly the state value path.
        // When there are several names, all are used whatever their path, e.g. prefix "p" with
        // reduced ids "a" and "b" gives ["pa", "pb"]. No names give nothing.
        if (iotName.size() == 1 && "elements.state.value".equals(iotName.get(0).getAttributePath())) {
            return Collections.singletonList(prefix + iotName.get(0).getReducedId());
        } else if(iotName.size() > 1) {
            return getReducedIdFromMultiplePdmShortName(prefix, iotName);
        }
        return Collections.emptyList();
    }

    private List<String> getReducedIdFromMultiplePdmShortName(String prefix, List<IotName> iotNames) {
        return iotNames.stream().map(iotName -> prefix.concat(iotName.getReducedId())).collect(Collectors.toList());
    }

    @Override
    public Future<Boolean> associateElementsHelper(final List<String> listOfEventIds) {
        LOGGER.debug("Configuring received events: {0}", listOfEventIds);
        List<String> listAlarmIds = getAlarmIdsForEvents(listOfEventIds);
        // An empty result is a success carrying false, not a failure, so callers see that nothing
        // was associated without handling an error.
        if (listAlarmIds.isEmpty()) {
            LOGGER.warn("No event record found on event table for given list of events");
            return Future.succeededFuture(false);
        }
        ServiceRequest associateGroupServiceRequest = new ServiceRequest(IoTModelIds.EVENT_ALARM_ASSOCIATE_GROUP_SERVICE.getId(),
                new JsonObject().put("group_id", IoTModelIds.EVENT_ALARM_DETECTION_ALARM_GROUP.getId()).put(AlarmManagerImpl.ALARM_ID_KEY, listAlarmIds),
                "Internal", RequestReference.INTERNAL_ROLES);
        return forumConsumer.invokeService(associateGroupServiceRequest).compose(res -> Future.succeededFuture(true))
                .onFailure((fail -> LOGGER.error("Fail to associate alarms during remote configuration {0}", fail.getMessage())));
    }

    @Override
    protected String getForumScope() {
        return "edge_application";
    }

    @Override
    public ForumService getForumService() {
        return this.forumService;
    }


    private Future<Set<String>> readDetectionAlarms() {
        // Missing data is turned into empty values at each step: no value object becomes an empty
        // JSON object and no manages array becomes an empty set, so this fails only when the Redis
        // read itself fails.
        return RedisUtil.readObjectId(redis, IoTModelIds.EVENT_ALARM_DETECTION_ALARM_GROUP.getId(), Relation.OUT_RELATION, null)
                .map(RedisUtil::getValueObject)
                .map(value -> value.orElse(new JsonObject()))
                .map(this::extractAlarmsFromRedisJsonResponse)
                .map(alarmsSet -> alarmsSet.orElse(Collections.emptySet()));
    }

    private Optional<Set<String>> extractAlarmsFromRedisJsonResponse(final JsonObject jsonValue) {
        // Array entries are cast to JsonObject; entries without an "_id" are dropped and duplicate
        // ids merge in the set.
        Optional<JsonArray> idArray = Optional.ofNullable((JsonArray) JsonPointer.from(MANAGES_JSON_PATH).queryJson(jsonValue));
        return idArray.map(objects -> objects.stream()
                .map(JsonObject.class::cast)
                .map(arrayObject -> arrayObject.getString(AlarmManagerImpl.ID_TAG))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet()));
    }

}
