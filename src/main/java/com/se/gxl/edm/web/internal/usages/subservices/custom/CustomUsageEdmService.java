/*
 * Serves custom usages, whose forum id has short id "51a" and instance code "us", on top of the
 * usages forum service. Creation adds the usage by name, stores the new id on the request and then
 * binds any requested data points. Reads map the forum usage into an EdmUsage that always carries
 * a name metadata link. An update runs a rename and a data point rebinding side by side and joins
 * them, while deletion is passed straight to the forum service.
 */
package com.se.gxl.edm.web.internal.usages.subservices.custom;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.usages.models.EdmCustomUsageMetadata;
import com.se.gxl.edm.web.internal.usages.models.EdmCustomUsageMetadataName;
import com.se.gxl.edm.web.internal.usages.models.EdmUsage;
import com.se.gxl.edm.web.internal.usages.models.EdmUsageLink;
import com.se.gxl.edm.web.internal.usages.models.EdmUsageLinkDataPoint;
import com.se.gxl.edm.web.internal.usages.subservices.AbstractUsagesEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.usages.UsagesForumService;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;

public class CustomUsageEdmService extends AbstractUsagesEdmService {

    private static final Logger LOG = LoggerFactory.getLogger(CustomUsageEdmService.class);

    public CustomUsageEdmService(ForumService forumRepository) {
        super(forumRepository);
        this.usagesForumService = UsagesForumService.create(forumRepository);
    }

    @Override
    public boolean canHandle(ForumId usageId) {
        return usageId.getShortId().equals("51a") && usageId.getInstanceCode().equals("us");
    }

    /**
     * Does not return an edm id but a forum id.
     */
    public Future<ForumId> createCustomUsage(EdmUsage usage, EdmOptions options) {
        Promise<ForumId> promise = Promise.promise();
        // The new id is written to usage.id before bind runs, because bind receives this same
        // usage object; the forum id is returned once binding ends, or at once when no data point
        // list was sent.
        usagesForumService.addCustomUsage(usage.name, options)
                .compose(usageId -> {
                    usage.id = usageId.toString();
                    if (usage.links != null && usage.links.dataPointsIds != null) {
                        return bind(usage, options).compose(bind -> Future.succeededFuture(usageId));
                    }
                    return Future.succeededFuture(usageId);
                })
                .onSuccess(promise::complete)
                .onFailure(error -> promise.fail(new EdmException(EdmToForumHelper.convertForumErrorStatusToHttpCode(error.getMessage()))));
        return promise.future();
    }

    @Override
    public Future<EdmUsage> getUsage(ForumId usageId, EdmOptions options) {
        Promise<EdmUsage> promise = Promise.promise();
        usagesForumService.getUsage(usageId, options)
                .compose(usage -> {
                    EdmUsage edmUsage = new EdmUsage();
                    edmUsage.id = usage.id.toString();
                    edmUsage.forumId = usage.id;
                    // Custom usages get the LOW time-to-live, not NONE as the built-in usage does.
                    edmUsage.timeToLive = EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW;
                    edmUsage.linksTimeToLive = EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW;
                    edmUsage.rank = 0;
                    edmUsage.name = usage.usageName;
                    edmUsage.type = usage.usageType;

                    // Links are always present here, even with no measurement points, because they
                    // hold the name metadata entry with id "name".
                    edmUsage.links = new EdmUsageLink();
                    edmUsage.links.metadata = new EdmCustomUsageMetadata();
                    edmUsage.links.metadata.name = new EdmCustomUsageMetadataName();
                    edmUsage.links.metadata.name.id = "name";

                    // Null measurement points leave dataPointsIds null; an empty list gives an
                    // empty dataPointsIds.
                    if (usage.measurementPointsIds != null) {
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
        // Both futures are started here, so the rename and the rebinding run concurrently and
        // neither waits for the other.
        Future<Void> updateUsageNameFuture = updateUsageName(usage.id, usage.name, options);
        Future<Void> updateUsageDataPointsBindingFuture = updateUsageBindings(usage, options);

        // join waits for both the rename and the rebinding, and a failure is passed on to the
        // caller.
        CompositeFuture.join(updateUsageNameFuture, updateUsageDataPointsBindingFuture).onComplete(result -> {
            // The bindings future only ever completes, so a failure that reaches here comes from
            // the rename.
            if (result.failed()) {
                promise.fail(EdmException.fromForumException(result.cause()));
            } else {
                promise.complete();
            }
        });

        return promise.future();
    }

    private Future<Void> updateUsageName(String usageId, String usageName, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // A missing id or name counts as nothing to rename and succeeds at once; for example, a
        // body without "name" keeps the current name.
        if(usageId != null && usageName != null) {
            usagesForumService.setUsageName(usageId, usageName, options).onSuccess(promise::complete).onFailure(promise::fail);
        }else {
            promise.complete();
        }

        return promise.future();
    }

    private Future<Void> updateUsageBindings(EdmUsage usage, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // Unlike the built-in service, the stored usage is looked up by usage.forumId, which the
        // update converter sets from the path id. The chain completes the promise in every case,
        // so a failed unbind or bind is not reported to updateUsage.
        if (usage.links != null && usage.links.dataPointsIds != null) {
            getUsage(usage.forumId, options)
                    .compose(oldUsage -> unbind(oldUsage, options))
                    .compose(shouldBeVoid -> bind(usage, options))
                    .onComplete(complete -> promise.complete());
        } else {
            promise.complete();
        }
        return promise.future();
    }

    @Override
    public Future<Void> deleteUsage(ForumId usageId, EdmOptions options) {
        // Returns the forum service's future directly, so its failures are not wrapped in an
        // EdmException.
        return usagesForumService.removeCustomUsageService(usageId, options);
    }
}
