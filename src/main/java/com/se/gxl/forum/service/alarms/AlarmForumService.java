package com.se.gxl.forum.service.alarms;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.alarms.models.Alarm;
import com.se.gxl.forum.service.alarms.models.AlarmFunction;
import com.se.gxl.forum.service.alarms.models.AlarmThreshold;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

/**
 * Reads alarm-related forum objects into plain models and writes pre-alarm values.
 */
public class AlarmForumService extends GenericForumService {
    private static final Logger LOG = LoggerFactory.getLogger(AlarmForumService.class);

    public static final String ALARM_MAPPING_ATTRIBUTE = "elements.state.value";

    public static final String ALARM_PREFIX_NAME = "Alarm.";

    protected AlarmForumService(ForumService forumRepository) {
        super(forumRepository);
    }

    public static AlarmForumService create(ForumService forumRepository) {
        return new AlarmForumService(forumRepository);
    }
    /**
     * Call ForumService to get the AlarmFunction associated with an ForumId.
     *
     * @param alarmFunctionId the forum id whose short id is replaced by the AlarmFunction one.
     * @return a future of the AlarmFunction which compose an id and relations addresses.
     */
    public Future<AlarmFunction> getAlarmFunction(ForumId alarmFunctionId, ForumOptions forumOptions) {
        // The lookup always uses a copy of the given id with short id "1c". Any short id on the
        // argument is ignored.
        final ForumId id = alarmFunctionId.cloneWithNewShortId("1c");
        LOG.debug("GET Alarm Function starts. (id:{0})", id.toString());
        // IN_OUT relations are requested because the result needs outgoing has_alarm links and the
        // incoming has_function link.
        return forumRepository.readObject(new ReadRequest(id.toString(), null, Relation.IN_OUT_RELATION, forumOptions))
                .map(response -> {
                    final AlarmFunction alarmFunction = new AlarmFunction();
                    alarmFunction.hasAlarm = response.getOutRelation("has_alarm");
                    alarmFunction.hasAlarmStateSummary = response.getOutRelation("has_alarm_state_summary");
                    // Only the first incoming has_function relation is kept, so any further ones
                    // are dropped.
                    alarmFunction.hasFunction = response.getFirstInRelation("has_function");
                    return alarmFunction;
                });
    }

    /**
     * Call ForumService to get the alarm by forum id.
     * Forum is able to return id relations.
     *
     * @param forumId  the alarm forum id.
     * @return a future of the Alarm which compose a timestamp, id and relations addresses.
     */
    public Future<Alarm> getAlarm(ForumId forumId, ForumOptions forumOptions) {
        LOG.debug("GET Alarm - starts. (id:{0})", forumId.toString());
        // OUT relations are enough here. has_information and has_settings are both outgoing.
        return forumRepository.readObject(new ReadRequest(forumId.toString(), null, Relation.OUT_RELATION, forumOptions))
                .map(readResponse -> {
                    final Alarm alarm = new Alarm(forumId);
                    // These casts throw ClassCastException inside map, failing the future, if the
                    // element holds a non-string value.
                    alarm.isAcknowledged = (String) readResponse.getElementValue("acknowledgment_state");
                    alarm.isConfirmed = (String) readResponse.getElementValue("confirmation_state");
                    alarm.detection = (String) readResponse.getElementValue("detection_state");
                    alarm.isShelved = (String) readResponse.getElementValue("shelve_state");
                    alarm.hasInformation = readResponse.getOutRelation("has_information");
                    alarm.hasSettings = readResponse.getOutRelation("has_settings");
                    JsonObject alarmObject = readResponse.getElementAsJson("state");
                    // When there is no "state" element, timestamp, quality and isActive stay null
                    // instead of failing.
                    if(alarmObject != null) {
                        alarm.timestamp = (String) alarmObject.getValue("datetime");
                        alarm.quality = (String) alarmObject.getValue("quality");
                        alarm.isActive = (String) alarmObject.getValue("value");
                    }
                    return alarm;
                });
    }

    /**
     * Call ForumService to get an alarm threshold from an id.
     *
     * @param forumId the AlarmThreshold forum id.
     * @return a future of the AlarmThreshold which compose an id.
     */
    public Future<AlarmThreshold> getAlarmThreshold(ForumId forumId, ForumOptions forumOptions) {
        LOG.debug("GET AlarmThreshold - starts. (id:{0})", forumId.toString());
        return forumRepository.readObject(new ReadRequest(forumId.toString(), null, Relation.NONE_RELATION, forumOptions))
                .map(readResponse -> {
                    final AlarmThreshold alarmThreshold = new AlarmThreshold(forumId);
                    // Numeric attributes are taken as Number, so an integer or decimal from JSON
                    // both fit. A missing attribute leaves the field null.
                    alarmThreshold.locked = (Boolean) readResponse.getAttribute("locked");
                    alarmThreshold.max = (Number) readResponse.getAttribute("max");
                    alarmThreshold.min = (Number) readResponse.getAttribute("min");
                    alarmThreshold.step = (Number) readResponse.getAttribute("step");
                    alarmThreshold.value = (Number) readResponse.getAttribute("value");
                    alarmThreshold.mode = (String) readResponse.getAttribute("mode");
                    alarmThreshold.name = (String) readResponse.getAttribute("name");
                    alarmThreshold.unit = (String) readResponse.getAttribute("unit");
                    return alarmThreshold;
                });
    }

    /**
     * Call ForumService to write pre-alarm value
     *
     * @param preAlarmId the PreAlarmThreshold forum id.
     * @return an empty future, completed once the value is written or skipped when null.
     */
    public Future<Void> writePreAlarmValue(ForumId preAlarmId, Number value, ForumOptions forumOptions) {
        // A null value is skipped as success so callers can chain without special cases. Nothing
        // is written.
        if (value == null) {
            LOG.warn("Aborting update of alarm \'{0}\', null value", preAlarmId);
            return Future.succeededFuture();
        }
        LOG.debug("Write pre-alarm value for {0} start.", preAlarmId);
        final JsonObject valueObject = new JsonObject();
        valueObject.put("value", value);
        // This passes the ForumId itself, not its string form as the base-class write helpers do.
        final WriteRequest writeRequest = new WriteRequest(preAlarmId, valueObject, forumOptions);
        return forumRepository.writeObject(writeRequest).compose(readResponse -> Future.succeededFuture());
    }
}
