/*
 * Answers alarm requests by sending each one to every registered alarm sub-service at once. Each
 * sub-service first checks, through canHandle, whether it owns the alarm id, and only then does
 * the real work. The combined result succeeds as soon as any sub-service succeeds. It fails with a
 * 404 EdmException only when every one has failed.
 */
package com.se.gxl.edm.web.internal.alarms;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.alarms.models.EdmAlarm;
import com.se.gxl.edm.web.internal.alarms.subservices.AbstractAlarmEdmService;
import com.se.gxl.edm.web.internal.alarms.subservices.generic.EdmGenericAlarmService;
import com.se.gxl.edm.web.internal.alarms.subservices.prealarm.EdmPreAlarmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;

public class EdmAlarmService {

    /**
     * Sub-services in the order they are asked: generic first, then pre-alarm. All requests run
     * concurrently, so this order does not set a priority.
     */
    private final List<AbstractAlarmEdmService> subServices;

    private EdmAlarmService(final ForumService consumerHelper) {
        subServices = new ArrayList<>();
        subServices.add(new EdmGenericAlarmService(consumerHelper));
        subServices.add(new EdmPreAlarmService(consumerHelper));
    }

    public static EdmAlarmService create(final ForumService consumerHelper) {
        return new EdmAlarmService(consumerHelper);
    }

    /**
     * Resolves with the alarm from whichever sub-service succeeds. If canHandle fails for a
     * sub-service, compose skips its getAlarmById, so only sub-services that accept the id fetch
     * anything.
     */
    public Future<EdmAlarm> getAlarmById(ForumId alarmId, EdmOptions options) {

        final Promise<EdmAlarm> promise = Promise.promise();
        final List<Future> futures = new ArrayList<>();
        for (AbstractAlarmEdmService visitor : subServices) {
            Future<EdmAlarm> getAlarmByIdF = visitor.canHandle(alarmId, options)
                    .compose(handled -> visitor.getAlarmById(alarmId, options));
            futures.add(getAlarmByIdF);
        }
        // any() succeeds once one future succeeds and fails only after all have failed. Futures
        // still pending at that moment are not examined.
        CompositeFuture.any(futures)
                .onComplete(ar -> {
                    // Picks the successful results already present. On overall failure none have
                    // succeeded, so this loop completes nothing and the failure handler below sets
                    // the result.
                    for (Future f : futures) {
                        if (f.succeeded()) {
                            promise.complete((EdmAlarm) f.result());
                        }
                    }
                }).onFailure(ar -> {
                    // Each sub-service's own failure cause is discarded, and a single 404 is
                    // reported whatever went wrong.
                    promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "getAlarmById - no handler found for " + alarmId));
                });
        return promise.future();
    }

    /**
     * Applies the update through whichever sub-service accepts the id. That sub-service first
     * reads the current alarm, so an alarm it cannot load is never updated.
     */
    public Future<Void> updateAlarm(ForumId alarmId, EdmAlarm edmAlarm, EdmOptions options) {

        final Promise<Void> promise = Promise.promise();
        final List<Future> futures = new ArrayList<>();
        for (AbstractAlarmEdmService visitor : subServices) {
            Future<Void> updateAlarmF = visitor.canHandle(alarmId, options)
                    .compose(handled -> visitor.getAlarmById(alarmId, options))
                    .compose(getAlarm -> visitor.updateAlarmById(getAlarm, edmAlarm, options));
            futures.add(updateAlarmF);
        }
        CompositeFuture.any(futures)
                .onComplete(ar -> {
                    for (Future f : futures) {
                        if (f.succeeded()) {
                            promise.complete();
                        }
                    }
                }).onFailure(ar -> {
                    promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "updateAlarm - no handler found for " + alarmId));
                });
        return promise.future();
    }

}
