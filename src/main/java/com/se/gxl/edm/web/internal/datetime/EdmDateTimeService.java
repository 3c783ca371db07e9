/*
 * Reads or changes the device's date-time settings by asking the forum service for the stored
 * synchronisation mode and handing the request to the Manual, NTP or ETP sub-service for that
 * mode. Both public methods first read the stored mode and fail with a NOT_FOUND EdmException if
 * it is null or matches no case. The outcome of the chosen sub-service is passed through a promise
 * to the caller.
 */
package com.se.gxl.edm.web.internal.datetime;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datetime.models.EdmDateTime;
import com.se.gxl.edm.web.internal.datetime.subservices.etp.EtpDateTimeEdmService;
import com.se.gxl.edm.web.internal.datetime.subservices.manual.ManualDateTimeEdmService;
import com.se.gxl.edm.web.internal.datetime.subservices.ntp.NtpDateTimeEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.datetime.DateTimeForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

public class EdmDateTimeService
{
    /**
     * Used here only to read the stored synchronisation mode; each sub-service creates its own
     * forum services for the real reads and writes.
     */
    private final DateTimeForumService dateTimeService;
    private final ManualDateTimeEdmService manualDateTimeEdmService;
    private final NtpDateTimeEdmService ntpDateTimeEdmService;
    private final EtpDateTimeEdmService etpDateTimeEdmService;

    /**
     * All three sub-services are built once over the same forum service and reused for every
     * request.
     */
    private EdmDateTimeService(final ForumService forumRepository)
    {
        dateTimeService = DateTimeForumService.create(forumRepository);
        manualDateTimeEdmService = new ManualDateTimeEdmService(forumRepository);
        ntpDateTimeEdmService = new NtpDateTimeEdmService(forumRepository);
        etpDateTimeEdmService = new EtpDateTimeEdmService(forumRepository);
    }

    public static EdmDateTimeService create(final ForumService forumService)
    {
        return new EdmDateTimeService(forumService);
    }

    /**
     * Produces a future that fails if reading the mode fails, if the mode is null or unknown, or
     * if the chosen sub-service fails.
     */
    public Future<EdmDateTime> getDateTime(final EdmOptions options)
    {
        final Promise<EdmDateTime> promise = Promise.promise();

        dateTimeService
            .readDateTimeSynchroMode(options)
            .compose(dateTimeSynchroMode ->
            {
                // Checked before the switch, because switching on a null String throws a
                // NullPointerException.
                if (dateTimeSynchroMode.value == null)
                {
                    return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "Date-time mode is null."));
                }

                final Promise<EdmDateTime> dateTimePromise = Promise.promise();

                // Only the mixed-case stored names are matched here, so a stored "NTP" goes to the
                // default branch, unlike in updateDateTime.
                switch (dateTimeSynchroMode.value)
                {
                    case "Manual":
                        manualDateTimeEdmService
                            .getDateTime(options)
                            .onSuccess(dateTimePromise::complete)
                            .onFailure(dateTimePromise::fail);
                        break;

                    case "Ntp":
                        ntpDateTimeEdmService
                            .getDateTime(options)
                            .onSuccess(dateTimePromise::complete)
                            .onFailure(dateTimePromise::fail);
                        break;

                    case "Cloud":
                        etpDateTimeEdmService
                            .getDateTime(options)
                            .onSuccess(dateTimePromise::complete)
                            .onFailure(dateTimePromise::fail);
                        break;

                    default:
                        // An unknown mode is reported as NOT_FOUND with the raw value in the
                        // message, for example "Invalid date-time mode. (mode: Gps)".
                        dateTimePromise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("Invalid date-time mode. (mode: %s)", dateTimeSynchroMode.value)));
                        break;
                }
                return dateTimePromise.future();
            })
            .onSuccess(promise::complete)
            .onFailure(promise::fail);
        return promise.future();
    }

    /**
     * The stored mode is still read and must be non-null even when the request names its own mode,
     * because the null check comes before the request mode is considered.
     */
    public Future<Void> updateDateTime(final EdmDateTime dateTime, final EdmOptions options)
    {
        final Promise<Void> promise = Promise.promise();
        dateTimeService
            .readDateTimeSynchroMode(options)
            .compose(dateTimeSynchroMode ->
            {
                if (dateTimeSynchroMode.value == null)
                {
                    return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "Date-time mode is null."));
                }

                final Promise<Void> updatePromise = Promise.promise();
                // A mode given in the request takes precedence over the stored one
                final String synchroMode = dateTime.mode == null ? dateTimeSynchroMode.value : dateTime.mode;
                // Both the stored spelling and the upper-case spelling used by the sub-services
                // are accepted, so a request that sends back the mode from a read, for example
                // "ETP", reaches the same branch as a stored "Cloud".
                switch (synchroMode)
                {
                    case "Manual":
                    case "MANUAL":
                        manualDateTimeEdmService
                            .updateDateTime(dateTime, options)
                            .onSuccess(updatePromise::complete)
                            .onFailure(updatePromise::fail);
                        break;

                    case "Ntp":
                    case "NTP":
                        ntpDateTimeEdmService
                            .updateDateTime(dateTime, options)
                            .onSuccess(updatePromise::complete)
                            .onFailure(updatePromise::fail);
                        break;

                    case "Cloud":
                    case "ETP":
                        etpDateTimeEdmService
                            .updateDateTime(dateTime, options)
                            .onSuccess(updatePromise::complete)
                            .onFailure(updatePromise::fail);
                        break;

                    default:
                        // The message names the mode actually chosen, which may come from the
                        // request rather than from storage.
                        updatePromise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), String.format("Invalid date-time mode. (mode: %s)", synchroMode)));
                        break;
                }
                return updatePromise.future();
            })
            .onSuccess(promise::complete)
            .onFailure(promise::fail);
        return promise.future();
    }
}
