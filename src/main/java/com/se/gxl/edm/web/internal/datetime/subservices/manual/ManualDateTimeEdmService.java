/*
 * Serves date-time reads and updates when the device is in Manual mode. Reading returns the
 * forum's current date-time tagged "MANUAL". Updating first writes the mode and then the date-time
 * given in the request, in that order.
 */
package com.se.gxl.edm.web.internal.datetime.subservices.manual;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datetime.models.EdmDateTime;
import com.se.gxl.edm.web.internal.datetime.subservices.AbstractDateTimeEdmService;
import com.se.gxl.edm.web.internal.datetime.utils.DateTimeEdmConverter;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.datetime.DateTimeForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

public class ManualDateTimeEdmService extends AbstractDateTimeEdmService
{
    private final DateTimeForumService dateTimeService;

    private final static ForumId dateTimeId = new ForumId("time_management_function");

    private final static Logger LOG = LoggerFactory.getLogger(ManualDateTimeEdmService.class);

    public ManualDateTimeEdmService(final ForumService forumRepository)
    {
        super(forumRepository);
        this.dateTimeService = DateTimeForumService.create(forumRepository);
    }

    @Override
    public boolean canHandle(final ForumId id, final String dateTimeMode)
    {
        // Matches only when the converted forum mode is "MANUAL" and the id is
        // "time_management_function".
        return "MANUAL".equals(DateTimeEdmConverter.convertForumToEdm(dateTimeMode))
            && dateTimeId.equals(id);
    }

    @Override
    public Future<EdmDateTime> getDateTime(final EdmOptions options)
    {
        // The result carries no ntp block, so any client that reads and writes it back leaves the
        // NTP settings untouched.
        return dateTimeService
            .readDateTimeInf(options)
            .map(dateTimeInformation -> new EdmDateTime(dateTimeId, "MANUAL", dateTimeInformation.currentDateTime));
    }

    @Override
    public Future<Void> updateDateTime(final EdmDateTime dateTime, final EdmOptions options)
    {
        // The date-time write runs only after the mode write succeeds, so a failed mode write
        // leaves the clock as it was. currentDateTime is passed as it is, including null.
        return updateGenericSettings(dateTime, options)
            .compose(settings -> dateTimeForumService.writeCurrentDateTime(dateTime.currentDateTime, options));
    }
}
