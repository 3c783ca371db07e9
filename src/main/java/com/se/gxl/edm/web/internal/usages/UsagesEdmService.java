/*
 * Routes usage operations to forum services and to two sub-services, a predefined one and a custom
 * one. Listing first reads usage ids, then turns each id into an _id/name JSON object: aliased ids
 * are used directly, and the rest are read through the sub-service that claims them. Get, update
 * and delete try the sub-services in order and delegate to the first whose canHandle accepts the
 * id, failing with a "No handler found" message otherwise. Creation always goes to the custom
 * sub-service.
 */
package com.se.gxl.edm.web.internal.usages;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.usages.models.EdmUsage;
import com.se.gxl.edm.web.internal.usages.subservices.AbstractUsagesEdmService;
import com.se.gxl.edm.web.internal.usages.subservices.builtin.PreDefinedUsageEdmService;
import com.se.gxl.edm.web.internal.usages.subservices.custom.CustomUsageEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.measurement.MeasurementsForumService;
import com.se.gxl.forum.service.measurement.models.MeasurementPointFunction;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.usages.UsagesForumService;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UsagesEdmService {
  /**
   * Order matters: the predefined sub-service is added first, so it wins whenever both could
   * handle the same id.
   */
  private final List<AbstractUsagesEdmService> subServices = new ArrayList<>();
  private final UsagesForumService usagesForumService;
  private final MeasurementsForumService measurementsService;
  private final CustomUsageEdmService customUsageEdmService;
  private static final String MISSING_HANDLER = "No handler found for %s.";

  private UsagesEdmService(ForumService consumerHelper) {
    this.usagesForumService = UsagesForumService.create(consumerHelper);
    this.measurementsService = MeasurementsForumService.create(consumerHelper);
    PreDefinedUsageEdmService preDefinedUsageEdmService = new PreDefinedUsageEdmService(consumerHelper);
    this.customUsageEdmService = new CustomUsageEdmService(consumerHelper);
    this.subServices.add(preDefinedUsageEdmService);
    this.subServices.add(customUsageEdmService);
  }

  public static UsagesEdmService getUsagesEdmService(ForumService consumerHelper) {
    return new UsagesEdmService(consumerHelper);
  }

  public Future<ForumId> createUsage(EdmUsage usage, EdmOptions options) {
    return this.customUsageEdmService.createCustomUsage(usage, options);
  }

  /**
   * A failure while reading ids or while resolving them is converted through
   * EdmException.fromForumException.
   */
  public Future<List<JsonObject>> getUsages(EdmOptions options) {
    Promise<List<JsonObject>> outputPromise = Promise.promise();

    this.usagesForumService.getUsagesIds(options)
      .compose(usageIds -> this.getUsagesInformation(usageIds, options))
      .onSuccess(outputPromise::complete)
      .onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));
    return outputPromise.future();
  }

  private Future<List<JsonObject>> getUsagesInformation(List<ForumId> usageIds, EdmOptions options) {
    Promise<List<JsonObject>> promise = Promise.promise();
    // Kept as a raw Future list because CompositeFuture.join takes List<Future>; its order follows
    // usageIds, which fixes the output order.
    List<Future> futures = new ArrayList<>();
    usageIds.forEach(usageId -> {
      JsonObject jsonObject = new JsonObject();
      Future<JsonObject> readUsageFuture;
      // Ids without an alias are resolved through getUsageById; aliased ids need no read and use
      // the alias as name, so an id with alias "Heating" yields name "Heating".
      if (usageId.getAlias() == null) {
        readUsageFuture = this.getUsageById(usageId, options)
          .map(edmUsage -> {
            jsonObject.put("_id", edmUsage.id);
            jsonObject.put("name", edmUsage.name);
            return jsonObject;
          });
      } else {
        jsonObject.put("_id", usageId.toString());
        jsonObject.put("name", usageId.getAlias());
        readUsageFuture = Future.succeededFuture(jsonObject);
      }
      futures.add(readUsageFuture);
    });
    // join waits for every read to finish and fails if any one failed, so a single unreadable
    // usage fails the whole list; an empty id list gives an empty list.
    CompositeFuture
      .join(futures)
      .map(completed -> {
        List<JsonObject> usages = new ArrayList<>();
        futures.forEach(usage -> usages.add((JsonObject) usage.result()));
        return usages;
      })
      .onSuccess(promise::complete)
      .onFailure(promise::fail);
    return promise.future();
  }

  public Future<List<ForumId>> getUsagesByDataPointId(ForumId dataPointId, EdmOptions options) {
    Promise<List<ForumId>> outputPromise = Promise.promise();

    // The result is the list of usage ids attached to the data point's measurement point function.
    this.measurementsService.getMeasurementPointFunction(dataPointId, options)
      .map(MeasurementPointFunction::getUsagesIds)
      .onSuccess(outputPromise::complete)
      .onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));
    return outputPromise.future();
  }

  public Future<EdmUsage> getUsageById(ForumId usageId, EdmOptions options) {
    for (AbstractUsagesEdmService service : this.subServices) {
      if (service.canHandle(usageId)) {
        return service.getUsage(usageId, options);
      }
    }
    // Reached only when no sub-service claims the id; this failure carries the plain formatted
    // message rather than an EdmException.
    return Future.failedFuture(String.format(MISSING_HANDLER, usageId));
  }

  public Future<Void> updateUsage(EdmUsage usage, EdmOptions options) {
    for (AbstractUsagesEdmService service : this.subServices) {
      if (service.canHandle(usage.forumId)) {
        return service.updateUsage(usage, options);
      }
    }
    // Dispatch uses usage.forumId, but the message reports usage.id.
    return Future.failedFuture(String.format(MISSING_HANDLER, usage.id));
  }

  public Future<Void> deleteUsage(ForumId usageId, EdmOptions options) {
    for (AbstractUsagesEdmService service : this.subServices) {
      if (service.canHandle(usageId)) {
        return service.deleteUsage(usageId, options);
      }
    }
    return Future.failedFuture(String.format(MISSING_HANDLER, usageId));
  }
}
