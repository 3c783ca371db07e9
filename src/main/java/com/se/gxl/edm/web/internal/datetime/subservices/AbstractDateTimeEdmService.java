/*
 * Base for the three per-mode date-time sub-services. It keeps the forum service and a date-time
 * forum service built from it. It also supplies the shared first step of every update, which is
 * writing the mode.
 */
package com.se.gxl.edm.web.internal.datetime.subservices;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datetime.models.EdmDateTime;
import com.se.gxl.edm.web.internal.datetime.utils.DateTimeMode;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.datetime.DateTimeForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

public abstract class AbstractDateTimeEdmService
{
    protected ForumService forumRepository;

    protected DateTimeForumService dateTimeForumService;

    protected AbstractDateTimeEdmService(final ForumService forumRepository)
    {
        this.forumRepository = forumRepository;
        this.dateTimeForumService = DateTimeForumService.create(forumRepository);
    }

    /**
     * Each subclass returns true only for the "time_management_function" id together with a forum
     * mode that converts to its own upper-case name.
     */
    public abstract boolean canHandle(final ForumId id, final String dateTimeMode);

    public abstract Future<EdmDateTime> getDateTime(final EdmOptions options);

    public abstract Future<Void> updateDateTime(final EdmDateTime dateTime, final EdmOptions options);

    /**
     * Subclasses call this before any mode-specific write, so the stored mode changes even if a
     * later write fails.
     */
    protected Future<Void> updateGenericSettings(final EdmDateTime dateTime, final EdmOptions options)
    {
        return dateTimeForumService
            .writeMode(DateTimeMode.getForumValue(dateTime.mode), options);
    }
}
