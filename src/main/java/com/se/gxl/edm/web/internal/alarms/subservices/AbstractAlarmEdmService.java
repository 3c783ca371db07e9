/*
 * Base for the alarm sub-services that EdmAlarmService queries side by side. Each subclass gets
 * its own AlarmForumService built from the forum service. It also inherits an existence check and
 * mappings from forum detection and quality strings to upper-case EDM codes. Subclasses decide
 * ownership in canHandle and implement reading and updating.
 */
package com.se.gxl.edm.web.internal.alarms.subservices;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.alarms.models.EdmAlarm;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.alarms.AlarmForumService;
import com.se.gxl.forum.service.alarms.models.Alarm;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

public abstract class AbstractAlarmEdmService {

    protected final AlarmForumService alarmForumService;

    protected AbstractAlarmEdmService(final ForumService forumRepository) {
        alarmForumService = AlarmForumService.create(forumRepository);
    }

    /**
     * Succeeds when this sub-service owns the alarm. A failed future makes the dispatcher skip the
     * sub-service for this request.
     */
    public abstract Future<Void> canHandle(ForumId alarmId, EdmOptions options);

    public abstract Future<EdmAlarm> getAlarmById(ForumId alarmId, EdmOptions options);
    public abstract Future<Void> updateAlarmById(EdmAlarm currentAlarm, EdmAlarm edmAlarm, EdmOptions options);


    /**
     * Loads the alarm function for the id and fetches the alarm only if the id appears in its
     * hasAlarm collection. Otherwise the result fails with a 404 EdmException. A failure while
     * loading the function passes through unchanged.
     */
    protected Future<Alarm> assertAlarmExists(ForumId alarmId, EdmOptions options) {
        return alarmForumService.getAlarmFunction(alarmId, options).compose(alarmFunction -> {
            if (alarmFunction.hasAlarm.contains(alarmId)) {
                return alarmForumService.getAlarm(alarmId, options);
            }
            return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("Alarm %s does not exists.", alarmId)));
        });
    }


    /**
     * Matching is case-sensitive and exact: "PickUp" yields "PICK_UP", but "pickup" or any
     * unlisted value yields null, just as a null input does.
     */
    protected String getEdmDetectionFromForum(String forumDetection) {
        if (forumDetection == null)
            return null;
        final String edmDetection;
        switch (forumDetection) {
            case "Detected": edmDetection = "DETECTED"; break;
            case "NotDetected": edmDetection = "NOT_DETECTED"; break;
            case "PickUp": edmDetection = "PICK_UP"; break;
            case "DropUp": edmDetection = "DROP_UP"; break;
            default: edmDetection = null; break;
        }
        return edmDetection;
    }

    /**
     * Never returns null. A null or unrecognized forum value becomes "BAD"; for example
     * "Questionable" gives "QUESTIONABLE", while "good" falls through to "BAD".
     */
    protected static String getEdmAlarmQuality(String forumQuality) {
        if (forumQuality == null)
            return "BAD";
        final String edmQuality;
        switch(forumQuality) {
            case "Good": edmQuality = "GOOD"; break;
            case "Questionable": edmQuality = "QUESTIONABLE"; break;
            default: edmQuality = "BAD"; break;
        }
        return edmQuality;
    }

}
