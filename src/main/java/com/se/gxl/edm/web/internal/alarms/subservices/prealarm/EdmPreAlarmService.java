package com.se.gxl.edm.web.internal.alarms.subservices.prealarm;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.alarms.models.EdmAlarm;
import com.se.gxl.edm.web.internal.alarms.models.EdmAlarmStatus;
import com.se.gxl.edm.web.internal.alarms.models.link.EdmAlarmLink;
import com.se.gxl.edm.web.internal.alarms.models.link.metadata.EdmAlarmMetadata;
import com.se.gxl.edm.web.internal.alarms.models.link.metadata.EdmAlarmThreshold;
import com.se.gxl.edm.web.internal.alarms.subservices.AbstractAlarmEdmService;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.alarms.models.Alarm;
import com.se.gxl.forum.service.alarms.models.AlarmThreshold;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * Serves alarms whose forum spec has a non-empty hasSettings link and exposes their threshold
 * settings for reading and writing.
 */
public class EdmPreAlarmService extends AbstractAlarmEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(EdmPreAlarmService.class);

    public EdmPreAlarmService(ForumService consumerHelper) {
        super(consumerHelper);
    }

    /**
     * <p>
     * This can handle only alarms that are classified as PRE-ALARM
     * <p>
     * We consider an alarm as Pre-alarm if it's AlarmSpec contains {@code hasSettings} Link
     *
     * @param alarmId The alarm id
     * @return successfully if the alarm is of pre-alarm class, fails otherwise
     */
    @Override
    public Future<Void> canHandle(ForumId alarmId, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        assertAlarmExists(alarmId, options)
                .map(alarm -> {
                    // Both null and empty hasSettings are rejected, so this check and the generic
                    // one are not exact opposites.
                    if (alarm.hasSettings != null && !alarm.hasSettings.isEmpty())
                        promise.complete();
                    else
                        promise.fail(String.format("Cannot handle %s class", EdmPreAlarmService.class));
                    return promise;
                })
                .onFailure(promise::fail);
        return promise.future();
    }

    /**
     * <p>
     * Get an alarm by its id from forum.
     *
     * <p>
     * The respond depends on if the Alarm specification (the definition)
     * contains the `hasSettings` link; if it does we ask for the thresholds
     * settings from forum.
     *
     * @param alarmId the alarm id
     */
    @Override
    public Future<EdmAlarm> getAlarmById(ForumId alarmId, EdmOptions options) {
        Promise<EdmAlarm> promise = Promise.promise();
        // Created before the chain so the second compose step can fill it with thresholds after
        // the first has set the base fields.
        final EdmAlarm edmAlarm = new EdmAlarm(alarmId.toString());

        assertAlarmExists(alarmId, options)
                .compose(alarm -> {
                    edmAlarm.timeToLive = 5;
                    edmAlarm.timestamp = alarm.timestamp;
                    edmAlarm.pdmShortNameId = PdmMapper.getPdmShortNameId(alarmId.getShortId(), "elements.state.value", "");
                    edmAlarm.quality = getEdmAlarmQuality(alarm.quality);
                    edmAlarm.detection = getEdmDetectionFromForum(alarm.detection);

                    edmAlarm.isShelved = EdmAlarmStatus.SHELVED.status.equals(alarm.isShelved);
                    edmAlarm.isConfirmed = EdmAlarmStatus.CONFIRMED.status.equals(alarm.isConfirmed);
                    edmAlarm.isAcknowledged = EdmAlarmStatus.ACKNOWLEDGED.status.equals(alarm.isAcknowledged);
                    edmAlarm.isActive = EdmAlarmStatus.ACTIVE.status.equals(alarm.isActive);

                    if (LOG.isDebugEnabled())
                        LOG.debug(String.format("GET Alarm %s return %s", alarmId, alarm));

                    // Passes on the forum alarm rather than edmAlarm, because getAlarmThresholds
                    // needs its hasSettings list.
                    return Future.succeededFuture(alarm);
                })
                .compose(alarm -> getAlarmThresholds(alarm,edmAlarm, options))
                .onSuccess(promise::complete)
                .onFailure(promise::fail);

        return promise.future();
    }


    /**
     * Get alarms thresholds/metadata and fill them in the edm object
     *
     * @param forumAlarm The alarm from forum
     * @param edmAlarm The alarm to be filled with metadata/thresholds
     * @return The filled alarm
     */
    private Future<EdmAlarm> getAlarmThresholds(Alarm forumAlarm, EdmAlarm edmAlarm, EdmOptions options) {
        var promise = Promise.<EdmAlarm>promise();

        // The three values below stay succeeded with a null result, so only pickupThreshold is
        // fetched and the other fill branches never run on this path.
        var pickupDelayF = Future.<AlarmThreshold>succeededFuture();
        var dropoutThresholdF = Future.<AlarmThreshold>succeededFuture();
        var dropoutDelayF = Future.<AlarmThreshold>succeededFuture();

        Future<AlarmThreshold> pickupThresholdF;
        if (forumAlarm.hasSettings != null) {
            // Only the first hasSettings entry is read, as the pickup threshold id. Any further
            // entries are ignored.
            pickupThresholdF = forumAlarm.hasSettings.stream()
                    .findFirst()
                    .map(pickupThresholdId -> alarmForumService.getAlarmThreshold(pickupThresholdId, options))
                    .orElse(Future.succeededFuture());
        } else {
            pickupThresholdF = Future.succeededFuture();
        }

        // join waits for all four futures even if one fails, then fails as a whole, so
        // fillAlarmThresholds runs only when every result is present.
        CompositeFuture.join(pickupThresholdF, pickupDelayF, dropoutThresholdF, dropoutDelayF)
                .map(completed -> fillAlarmThresholds(
                        edmAlarm,
                        pickupThresholdF.result(),
                        pickupDelayF.result(),
                        dropoutThresholdF.result(),
                        dropoutDelayF.result()))
                .onSuccess(promise::complete)
                .onFailure(promise::fail);

        return promise.future();
    }

    /**
     * <p>
     * Fills the alarm with value and metadata of the threshold.
     *
     * @param alarm The edm alarm object
     * @param upThresholdAlarm the UP thresholds
     * @param upDelayAlarm The UP delay
     * @param downThresholdAlarm the DOWN thresholds
     * @param downDelayAlarm the DOWN delay
     * @return alarm updated to include the thresholds
     */
    private EdmAlarm fillAlarmThresholds(EdmAlarm alarm, AlarmThreshold upThresholdAlarm, AlarmThreshold upDelayAlarm,
                                         AlarmThreshold downThresholdAlarm, AlarmThreshold downDelayAlarm) {

        // links and metadata are created only when some threshold exists, so an alarm without
        // thresholds keeps links untouched and the branches below can dereference them.
        if (Stream.of(upThresholdAlarm, upDelayAlarm, downThresholdAlarm, downDelayAlarm)
                .anyMatch(Objects::nonNull)) {
            alarm.links = new EdmAlarmLink();
            alarm.links.metadata = new EdmAlarmMetadata();
        }
        if (upThresholdAlarm != null) { // PICKUP
            alarm.pickupThreshold = upThresholdAlarm.value;
            alarm.links.metadata.pickupThreshold = new EdmAlarmThreshold();

            // The metadata id is derived from the threshold name, and updateAlarmById later passes
            // it back to preprocessValue.
            alarm.links.metadata.pickupThreshold.id = EdmMetadataService.generateMetadataId(upThresholdAlarm.name);
            alarm.links.metadata.pickupThreshold.forumId = upThresholdAlarm.id;
            alarm.links.metadata.pickupThreshold.locked = upThresholdAlarm.locked;
            alarm.links.metadata.pickupThreshold.max = upThresholdAlarm.max;
            alarm.links.metadata.pickupThreshold.min = upThresholdAlarm.min;
            alarm.links.metadata.pickupThreshold.mode = upThresholdAlarm.mode;
            alarm.links.metadata.pickupThreshold.name = upThresholdAlarm.name;
            alarm.links.metadata.pickupThreshold.step = upThresholdAlarm.step;
            alarm.links.metadata.pickupThreshold.unit = upThresholdAlarm.unit;
        }
        if (upDelayAlarm != null) {
            alarm.pickupDelay = upDelayAlarm.value;
            alarm.links.metadata.pickupDelay =
                    new EdmAlarmThreshold(); // TODO: should it be upDelay.mode? What's the diff with upThreshold.mode?
        }
        // Both this branch and the next test downDelayAlarm; downThresholdAlarm only counts toward
        // creating links.
        if (downDelayAlarm != null) {
            alarm.dropoutThreshold = downDelayAlarm.value;
            alarm.links.metadata.dropoutThreshold =
                    new EdmAlarmThreshold(); // TODO: should it be downDelay.mode? What's the diff with upThreshold.mode?
        }
        if (downDelayAlarm != null) {
            alarm.dropoutDelay = downDelayAlarm.value;
            alarm.links.metadata.dropoutDelay =
                    new EdmAlarmThreshold(); // TODO: should it be downDelay.mode? What's the diff with upThreshold.mode?
        }

        return alarm;
    }


    /**
     * <p>
     * Updates an alarm
     * As such, every updates are done on the corresponding thresholds value to be updated
     */
    @Override
    public Future<Void> updateAlarmById(EdmAlarm oldAlarm, EdmAlarm newAlarm, EdmOptions options) {
        Promise<Void> promise = Promise.promise();

        var upThresholdF = Future.<Void>succeededFuture();
        var upDelayF = Future.<Void>succeededFuture();
        var downThresholdF = Future.<Void>succeededFuture();
        var downDelayF = Future.<Void>succeededFuture();
        // oldAlarm.links and its metadata are dereferenced without null checks, so oldAlarm must
        // come from a read that found at least one threshold. A field is written only when the old
        // alarm has metadata for it and the new alarm supplies a value.
        if (oldAlarm.links.metadata.pickupThreshold != null && newAlarm.pickupThreshold != null) {
            // The preprocessed value replaces the one in newAlarm and is cast to Float, so
            // preprocessValue must return a Float for this id. Writing goes to the forum id stored
            // in the old alarm's metadata.
            newAlarm.pickupThreshold = (Float) EdmMetadataService.preprocessValue(newAlarm.pickupThreshold, oldAlarm.links.metadata.pickupThreshold.id);
            upThresholdF = alarmForumService.writePreAlarmValue(oldAlarm.links.metadata.pickupThreshold.forumId, newAlarm.pickupThreshold, options);
        }
        if (oldAlarm.links.metadata.pickupDelay != null && newAlarm.pickupDelay != null) {
            newAlarm.pickupDelay = (Float) EdmMetadataService.preprocessValue(newAlarm.pickupDelay, oldAlarm.links.metadata.pickupDelay.id);
            upDelayF = alarmForumService.writePreAlarmValue(oldAlarm.links.metadata.pickupDelay.forumId, newAlarm.pickupDelay, options);
        }
        if (oldAlarm.links.metadata.dropoutThreshold != null && newAlarm.dropoutThreshold != null) {
            newAlarm.dropoutThreshold = (Float) EdmMetadataService.preprocessValue(newAlarm.dropoutThreshold, oldAlarm.links.metadata.dropoutThreshold.id);
            downThresholdF = alarmForumService.writePreAlarmValue(oldAlarm.links.metadata.dropoutThreshold.forumId, newAlarm.dropoutThreshold, options);
        }
        if (oldAlarm.links.metadata.dropoutDelay != null && newAlarm.dropoutDelay != null) {
            newAlarm.dropoutDelay = (Float) EdmMetadataService.preprocessValue(newAlarm.dropoutDelay, oldAlarm.links.metadata.dropoutDelay.id);
            downDelayF = alarmForumService.writePreAlarmValue(oldAlarm.links.metadata.dropoutDelay.forumId, newAlarm.dropoutDelay, options);
        }

        // Writes run concurrently and join waits for all of them, so one failed write fails the
        // update after the others have already been sent; there is no rollback.
        CompositeFuture.join(upThresholdF, upDelayF, downThresholdF, downDelayF)
                .onSuccess(ar -> promise.complete())
                .onFailure(promise::fail);
        return promise.future();
    }

}
