/*
 * Serves date-time reads and updates when the device is in ETP (stored as "Cloud") mode. Reading
 * returns only the current date-time, tagged "ETP". Updating writes only the mode, because this
 * mode has no settings of its own.
 */
package com.se.gxl.edm.web.internal.datetime.subservices.etp;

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

public class EtpDateTimeEdmService extends AbstractDateTimeEdmService
{
    /**
     * A second date-time forum service built from the same forum service, used for reads, while
     * the inherited one is used for the mode write.
     */
    private final DateTimeForumService dateTimeService;

    private final static ForumId dateTimeId = new ForumId("time_management_function");

    private final static Logger LOG = LoggerFactory.getLogger(EtpDateTimeEdmService.class);

    public EtpDateTimeEdmService(final ForumService forumRepository)
    {
        super(forumRepository);
        this.dateTimeService = DateTimeForumService.create(forumRepository);
    }

    @Override
    public boolean canHandle(final ForumId id, final String dateTimeMode)
    {
        // The forum mode is converted to its EDM name first, so the check works on the converted
        // value and not the raw forum string.
        return "ETP".equals(DateTimeEdmConverter.convertForumToEdm(dateTimeMode))
            && dateTimeId.equals(id);
    }

    @Override
    public Future<EdmDateTime> getDateTime(final EdmOptions options)
    {
        // The mode is fixed to "ETP" in the result, whatever the forum reports, and the current
        // date-time is copied from the forum's date-time information.
        return dateTimeService
            .readDateTimeInf(options)
            .map(dateTimeInformation -> new EdmDateTime(dateTimeId, "ETP", dateTimeInformation.currentDateTime));
    }

    @Override
    public Future<Void> updateDateTime(final EdmDateTime dateTime, final EdmOptions options)
    {
        // Any currentDateTime or ntp value in the request is ignored here.
        return updateGenericSettings(dateTime, options);
    }
}
