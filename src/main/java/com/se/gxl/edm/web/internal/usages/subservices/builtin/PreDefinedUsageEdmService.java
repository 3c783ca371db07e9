/*
 * Serves the built-in usage, whose forum id has short id "51a" and no instance code, by reading it
 * through the usages forum service and mapping it into an EdmUsage. An update only rebinds data
 * points: getUsage fetches the stored usage, its points are unbound, and then the requested ones
 * are bound, in that order. Names are never changed and deletion is refused.
 */
package com.se.gxl.edm.web.internal.usages.subservices.builtin;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.usages.models.EdmUsage;
import com.se.gxl.edm.web.internal.usages.models.EdmUsageLink;
import com.se.gxl.edm.web.internal.usages.models.EdmUsageLinkDataPoint;
import com.se.gxl.edm.web.internal.usages.subservices.AbstractUsagesEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.usages.UsagesForumService;

import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;

public class PreDefinedUsageEdmService extends AbstractUsagesEdmService {

    private static final Logger LOG = LoggerFactory.getLogger(PreDefinedUsageEdmService.class);

    public PreDefinedUsageEdmService(ForumService forumRepository) {
        super(forumRepository);
        this.usagesForumService = UsagesForumService.create(forumRepository);
    }

    /**
     * Example: short id "51a" with a null instance code is accepted here, while "51a" with
     * instance code "us" belongs to the custom usage service.
     */
    @Override
    public boolean canHandle(ForumId usageId) {
        return usageId.getShortId().equals("51a") && usageId.getInstanceCode() == null;
    }

    @Override
    public Future<EdmUsage> getUsage(ForumId usageId, EdmOptions options) {
        Promise<EdmUsage> promise = Promise.promise();
        usagesForumService.getUsage(usageId, options)
                .compose(usage -> {
                    EdmUsage edmUsage = new EdmUsage();
                    edmUsage.id = usage.id.toString();
                    edmUsage.forumId = usage.id;
                    // Built-in usages get the NONE time-to-live, where custom usages get LOW.
                    edmUsage.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_NONE;
                    edmUsage.linksTimeToLive = EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW;
                    edmUsage.rank = 0;
                    edmUsage.name = usage.usageName;
                    edmUsage.type = usage.usageType;
                    // A null list of measurement points leaves links null; an empty list yields
                    // links with an empty data point list.
                    if (usage.measurementPointsIds != null) {
                        edmUsage.links = new EdmUsageLink();
                        edmUsage.links.dataPointsIds = new ArrayList<>();
                        usage.measurementPointsIds.forEach(id -> {
                            EdmUsageLinkDataPoint dataPoint = new EdmUsageLinkDataPoint();
                            dataPoint.id = id;
                            edmUsage.links.dataPointsIds.add(dataPoint);
                        });
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("GET /usages/%s return : %s.", usageId, edmUsage));
                    }
                    return Future.succeededFuture(edmUsage);
                })
                .onSuccess(promise::complete)
                .onFailure(error -> promise.fail(EdmException.fromForumException(error)));
        return promise.future();
    }

    @Override
    public Future<Void> updateUsage(EdmUsage usage, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // Completes once rebinding has ended, on success or failure alike, so this future does not
        // fail.
        updateUsageBindings(usage, options).onComplete(completed -> promise.complete());
        return promise.future();
    }

    private Future<Void> updateUsageBindings(EdmUsage usage, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // Rebinding runs only when the request carried a data point list, even an empty one;
        // compose makes unbind on the stored usage finish before bind on the requested usage
        // starts.
        if (usage.links != null && usage.links.dataPointsIds != null) {
            getUsage(new ForumId(usage.id), options)
                .compose(oldUsage -> unbind(oldUsage, options))
                .compose(shouldBeVoid -> bind(usage, options))
                .onComplete(completed -> promise.complete());
        } else {
            promise.complete();
        }
        return promise.future();
    }

    @Override
    public Future<Void> deleteUsage(ForumId usageId, EdmOptions options) {
        // Always fails, with a plain message rather than an EdmException.
        return Future.failedFuture("Cannot delete a pre-defined usage.");
    }
}
