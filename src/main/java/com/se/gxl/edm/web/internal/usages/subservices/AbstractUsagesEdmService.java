package com.se.gxl.edm.web.internal.usages.subservices;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.usages.models.EdmUsage;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.usages.UsagesForumService;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractUsagesEdmService {
  protected ForumService forumRepository;
  protected UsagesForumService usagesForumService;

  protected AbstractUsagesEdmService(ForumService forumRepository) {
    this.forumRepository = forumRepository;
    // Each sub-service builds its own UsagesForumService from the same ForumService.
    this.usagesForumService = UsagesForumService.create(forumRepository);
  }

  public abstract boolean canHandle(ForumId usageId);

  public abstract Future<EdmUsage> getUsage(ForumId usageId, EdmOptions options);

  public abstract Future<Void> updateUsage(EdmUsage usage, EdmOptions options);

  public abstract Future<Void> deleteUsage(ForumId usageId, EdmOptions options);

  /**
   * Unbind data points from a usage
   * @param oldUsage The old usage
   * @param options EdmOptions
   * @return A future that complete after all the data points have been unbound
   */
  public Future<Void> unbind(EdmUsage oldUsage, EdmOptions options) {
    Promise<Void> promise = Promise.promise();
    // Missing links or a missing data point list means there is nothing to unbind. An empty list
    // reaches join and completes at once.
    if (oldUsage.links != null && oldUsage.links.dataPointsIds != null) {
      List<Future> futures = new ArrayList<>();
      oldUsage.links.dataPointsIds.forEach(dataPoint ->
        futures.add(this.usagesForumService.undBindDataPoint(oldUsage.id, dataPoint.id, options))
      );
      // The promise completes whether or not any unbind failed, so callers never see an unbind
      // error.
      CompositeFuture.join(futures).onComplete(complete -> promise.complete());
    } else {
      promise.complete();
    }
    return promise.future();
  }

  /**
   * Bind data points to a usage
   * @param usage The new usage
   * @param options EdmOptions
   * @return A future that complete after all the data points have been bound
   */
  public Future<Void> bind(EdmUsage usage, EdmOptions options) {
    Promise<Void> promise = Promise.promise();
    // An empty list is skipped here, the same as a missing one.
    if (usage.links != null && usage.links.dataPointsIds != null && !usage.links.dataPointsIds.isEmpty()) {
      List<Future> futures = new ArrayList<>();
      usage.links.dataPointsIds.forEach(dataPoint ->
        futures.add(this.usagesForumService.bindDataPoint(usage.id, dataPoint.id, options))
      );
      // As in unbind, failed bind calls are swallowed, and completion only means every call has
      // finished.
      CompositeFuture.join(futures).onComplete(complete -> promise.complete());
    } else {
      promise.complete();
    }
    return promise.future();
  }
}
