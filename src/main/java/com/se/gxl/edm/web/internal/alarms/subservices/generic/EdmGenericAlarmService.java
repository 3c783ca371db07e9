package com.se.gxl.edm.web.internal.alarms.subservices.generic;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.alarms.models.EdmAlarm;
import com.se.gxl.edm.web.internal.alarms.models.EdmAlarmStatus;
import com.se.gxl.edm.web.internal.alarms.subservices.AbstractAlarmEdmService;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;
import io.vertx.core.Promise;

/**
 * Serves alarms whose forum spec has no hasSettings link; the pre-alarm service serves the rest,
 * so canHandle decides which one answers.
 */
public class EdmGenericAlarmService extends AbstractAlarmEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(EdmGenericAlarmService.class);

    public EdmGenericAlarmService(ForumService consumerHelper) {
        super(consumerHelper);
    }

    /**
     * <p>
     * This can handle only alarms that are classified as GENERIC
     * <p>
     * We consider an alarm as generic if it's AlarmSpec does not contain {@code hasSettings} Link
     *
     * @param alarmId The alarm id
     * @return successfully if the alarm is of generic class, fails otherwise
     */
    @Override
    public Future<Void> canHandle(ForumId alarmId, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        assertAlarmExists(alarmId, options)
                .map(alarm -> {
                    // A null or empty hasSettings counts as generic, since the pre-alarm check
                    // rejects both.
                    if (alarm.hasSettings == null || alarm.hasSettings.isEmpty())
                        promise.complete();
                    else
                        promise.fail(String.format("Cannot handle %s class", EdmGenericAlarmService.class));
                    // The returned value is unused; the outcome travels only through promise.
                    return promise;
                })
                .onFailure(promise::fail);
        return promise.future();
    }

    /**
     * <p>
     * Get an alarm by id. Check if it exists in forum service first.
     * <p>
     * On unsupported alarm service, a generic alarm is returned
     *
     * @param alarmId the alarm id
     */
    @Override
    public Future<EdmAlarm> getAlarmById(ForumId alarmId, EdmOptions options) {
        Promise<EdmAlarm> promise = Promise.promise();
        assertAlarmExists(alarmId, options)
                .compose(alarm -> {
                    // The id is the full alarmId string here, while unsupportedAlarm uses only the
                    // short id.
                    var edmAlarm = new EdmAlarm(alarmId.toString());
                    edmAlarm.timeToLive = 5;
                    edmAlarm.timestamp = alarm.timestamp;
                    edmAlarm.pdmShortNameId = PdmMapper.getPdmShortNameId(alarmId.getShortId(), "elements.state.value", "");
                    edmAlarm.quality = getEdmAlarmQuality(alarm.quality);
                    edmAlarm.detection = getEdmDetectionFromForum(alarm.detection);

                    // Each flag is true only when the forum value equals the matching status
                    // exactly, so a null or unknown value gives false.
                    edmAlarm.isShelved = EdmAlarmStatus.SHELVED.status.equals(alarm.isShelved);
                    edmAlarm.isConfirmed = EdmAlarmStatus.CONFIRMED.status.equals(alarm.isConfirmed);
                    edmAlarm.isAcknowledged = EdmAlarmStatus.ACKNOWLEDGED.status.equals(alarm.isAcknowledged);
                    edmAlarm.isActive = EdmAlarmStatus.ACTIVE.status.equals(alarm.isActive);

                    if (LOG.isDebugEnabled())
                        LOG.debug(String.format("GET Alarm %s return %s", alarmId, alarm));
                    return Future.succeededFuture(edmAlarm);
                })
                .onSuccess(promise::complete)
                .onFailure(error -> {
                    // An unsupported-service failure is matched by its message text, and that call
                    // still succeeds with a placeholder alarm. Any other failure, or one with a
                    // null message, passes through unchanged.
                    if (error.getMessage() != null && error.getMessage().contains(ForumStatusEnum.STD_ERR_UNSUPPORTED_SERVICE.getStatusName())) {
                        LOG.error(String.format("GET Alarm %s is not supported. Build a generic response.", alarmId));
                        promise.complete(unsupportedAlarm(alarmId));
                    } else {
                        promise.fail(error);
                    }
                });
        return promise.future();
    }

    /**
     * <p>
     * Generate a generic alarm.
     *
     * @return A generic, simple alarm
     */
    private EdmAlarm unsupportedAlarm(ForumId alarmId) {
        // The placeholder has no timestamp, detection or status flags besides isActive false, and
        // its quality is "BAD", so callers can tell it from real data.
        var alarm = new EdmAlarm(alarmId.getShortId());
        alarm.pdmShortNameId = "";
        alarm.quality = "BAD";
        alarm.isActive = false;
        return alarm;
    }

    /**
     * <p>
     * Generic Alarm cannot be updated.
     *
     * @param oldAlarm the old alarm
     * @param newAlarm the new alarm to be written
     * @return fails since generic alarms cannot be updated
     */
    @Override
    public Future<Void> updateAlarmById(EdmAlarm oldAlarm, EdmAlarm newAlarm, EdmOptions options) {
        // Fails every time, whatever it is given, so a generic alarm never reaches forum.
        return Future.failedFuture("Generic alarms cannot be updated");
    }

}
