/*
 * Serves date-time reads and updates when the device is in NTP mode. Reading fetches the current
 * date-time and the NTP server settings in parallel and merges them into one EdmDateTime. Updating
 * writes the mode first and then, if the request carries an ntp block, the NTP settings.
 */
package com.se.gxl.edm.web.internal.datetime.subservices.ntp;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datetime.models.EdmDateTime;
import com.se.gxl.edm.web.internal.datetime.subservices.AbstractDateTimeEdmService;
import com.se.gxl.edm.web.internal.datetime.utils.DateTimeEdmConverter;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.datetime.DateTimeForumService;
import com.se.gxl.forum.service.datetime.models.DateTimeInf;
import com.se.gxl.forum.service.datetime.models.NtpSet;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;

public class NtpDateTimeEdmService extends AbstractDateTimeEdmService
{
    private final DateTimeForumService dateTimeService;
    private final static ForumId dateTimeId = new ForumId("time_management_function");
    private final static Logger LOG = LoggerFactory.getLogger(NtpDateTimeEdmService.class);

    public NtpDateTimeEdmService(final ForumService forumRepository)
    {
        super(forumRepository);
        this.dateTimeService = DateTimeForumService.create(forumRepository);
    }

    @Override
    public boolean canHandle(final ForumId id, final String dateTimeMode)
    {
        return "NTP".equals(DateTimeEdmConverter.convertForumToEdm(dateTimeMode))
            && dateTimeId.equals(id);
    }

    @Override
    public Future<EdmDateTime> getDateTime(final EdmOptions options)
    {
        // Both reads are started before either result is awaited, so they run at the same time.
        final Future<DateTimeInf> dateTimeInformationFuture = dateTimeService.readDateTimeInf(options);
        final Future<NtpSet> ntpSettingsFuture = dateTimeService.readNtpSet(options);

        // CompositeFuture.join takes a raw list of futures, so the list is typed with the raw
        // Future class.
        final List<Future> futures = new ArrayList<>();
        futures.add(dateTimeInformationFuture);
        futures.add(ntpSettingsFuture);

        // join waits until both futures have finished, even if one fails early, and fails if
        // either failed. So map runs only when both results are present.
        return CompositeFuture
            .join(futures)
            .map(shouldBeVoid ->
            {
                final EdmDateTime dateTime = new EdmDateTime(dateTimeId, "NTP", dateTimeInformationFuture.result().currentDateTime);
                // The forum's NTP settings are converted to the EDM form and attached, making this
                // the only read that fills ntp.
                dateTime.ntp = DateTimeEdmConverter.convertForumNtpToEdm(ntpSettingsFuture.result());
                LOG.debug("GET ntp date-time return {0}", dateTime);
                return dateTime;
            });
    }

    @Override
    public Future<Void> updateDateTime(final EdmDateTime dateTime, final EdmOptions options)
    {
        // The NTP settings are written only after the mode write succeeds.
        return updateGenericSettings(dateTime, options)
            .compose(settings -> updateNtpSettings(dateTime, options));
    }

    /**
     * With no ntp block in the request the future completes at once, so a request that only
     * changes the mode still succeeds.
     */
    private Future<Void> updateNtpSettings(final EdmDateTime dateTime, final EdmOptions options)
    {
        final Promise<Void> promise = Promise.promise();
        if (dateTime.ntp != null)
        {
            // Only the NTP mode is converted to its forum value; the two server addresses and the
            // poll interval are written exactly as received.
            dateTimeService
                .writeNtpSet(DateTimeEdmConverter.convertNtpEdmToForum(dateTime.ntp.mode),
                             dateTime.ntp.primaryServerAddress,
                             dateTime.ntp.secondaryServerAddress,
                             dateTime.ntp.pollInterval,
                             options)
                .onSuccess(promise::complete)
                .onFailure(promise::fail);
        }
        else
        {
            promise.complete();
        }
        return promise.future();
    }
}
