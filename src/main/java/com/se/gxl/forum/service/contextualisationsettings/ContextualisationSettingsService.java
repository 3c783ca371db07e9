package com.se.gxl.forum.service.contextualisationsettings;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.contextualisationsettings.models.ContextualisationSettings;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.measurement.MeasurementsForumService;
import com.se.gxl.forum.service.models.ForumException;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Forum-backed operations on contextualisation settings: list, read, create, bind to or unbind
 * from a measurement point, update and delete. Each call maps the repository result into a model,
 * and failures come back as failed futures, except where a method says otherwise.
 */
public class ContextualisationSettingsService extends GenericForumService {
  private static final Logger LOG = LoggerFactory.getLogger(ContextualisationSettingsService.class);

  private final MeasurementsForumService measurementsForumService;

  /**
   * Creates its own MeasurementsForumService from the same ForumService, so binding checks go
   * through the same Forum connection.
   */
  private ContextualisationSettingsService(ForumService consumerHelper) {
    super(consumerHelper);
    measurementsForumService = MeasurementsForumService.create(consumerHelper);
  }

  /**
   * Creates the contextualisation settings service of Forum.
   *
   * @param consumerHelper The Forum Service instance.
   * @return The created instance of ContextualisationSettingsService.
   */
  public static ContextualisationSettingsService create(ForumService consumerHelper) {
    return new ContextualisationSettingsService(consumerHelper);
  }

  /**
   * Gets contextualisation setting ids. The targets of the has_ambient_contextualization_setting out relation.
   *
   * @param options Forum query options.
   * @return List of contextualisation settings ids.
   */
  public Future<List<ForumId>> getAllSettingsIds(ForumOptions options) {
    Promise<List<ForumId>> promise = Promise.promise();
    LOG.debug("Read contextualisation function starts. (id:{0})", "topo:53a");
    // The setting ids are read from the out relations of the fixed "topo:53a" object, not from a
    // search.
    ReadRequest request = new ReadRequest("topo:53a", null, Relation.OUT_RELATION, options);
    forumRepository.readObject(request)
        .map(response -> (response.getOutRelation("has_ambient_contextualization_setting")))
        .onSuccess(promise::complete)
        .onFailure(error -> {
          // The failure is logged and then wrapped in a ForumException, so callers see one
          // exception type here.
          LOG.error("ContextualisationSettingsService.GetAllSettingsIds failed: {0}", error.getMessage());
          promise.fail(new ForumException(error));
        });
    return promise.future();
  }

  /**
   * Retrieve all contextualisation ids that are bound to the given data point.
   * An empty list is returned when the read fails.
   *
   * @param dataPointId An id of the data point a contextualisation setting is attached to.
   * @param options     Forum query options.
   * @return The list of ids.
   */
  public Future<List<ForumId>> getAllSettingsIdsByDataPointId(ForumId dataPointId, ForumOptions options) {
    Promise<List<ForumId>> promise = Promise.promise();
    // Bound settings are found through the data point's in relations, because a setting points to
    // its data points through provides_context_to.
    ReadRequest request = new ReadRequest(dataPointId.toString(), null, Relation.IN_RELATION, options);
    forumRepository.readObject(request)
        .map(response -> (response.getInRelation("provides_context_to")))
        .onSuccess(promise::complete)
        .onFailure(error -> {
          LOG.error("An error occurs during reading in relation of provides_context_to : {0}", error.getMessage());
          // Any read failure, including an unknown data point, completes with an empty list.
          // Callers cannot tell "no settings" apart from "read failed".
          LOG.warn("By default we return an empty array.");
          promise.complete(new ArrayList<>());
        });
    return promise.future();
  }


  /**
   * Gets the contextualisation setting associated to the contextualisationSettings Id by Forum.
   * Contextualisation setting contains all the positions and their corresponding value.
   * The provides_context_to out relations are the datapoints that are bound to this setting.
   *
   * @param positionId An id of the object that is linked to the contextualisation setting.
   * @param options    Forum query options to use.
   * @return The contextualisation setting model.
   */
  public Future<ContextualisationSettings> getSettingsById(ForumId positionId, ForumOptions options) {
    Promise<ContextualisationSettings> promise = Promise.promise();
    LOG.debug("Read position (id:{0}) out relation.", positionId.toString());
    ReadRequest request = new ReadRequest(positionId.toString(), null, Relation.OUT_RELATION, options);
    forumRepository.readObject(request)
        .map(response -> {
          // A new instance already holds every position key with a null value, and each put below
          // replaces one of them.
          ContextualisationSettings settings = new ContextualisationSettings();
          settings.id = response.getId();
          // Each provides_context_to entry is a JSON object, and only its "_id" string is kept as
          // a ForumId.
          settings.boundedDataPointsIds = ForumServiceHelpers.getForumOutRelationByKey(response.getValue(), "provides_context_to").stream()
              .map(idAsJson -> new ForumId(idAsJson.getString("_id")))
              .collect(Collectors.toList());

          // Values are copied only for the eight known position keys. Other elements on the Forum
          // object are dropped.
          settings.put(ContextualisationSettings.MONITORED_EQUIPMENT_KEY, response.getElementValue(ContextualisationSettings.MONITORED_EQUIPMENT_KEY));
          settings.put(ContextualisationSettings.SENSOR_LOCATION_KEY, response.getElementValue(ContextualisationSettings.SENSOR_LOCATION_KEY));
          settings.put(ContextualisationSettings.MEASURED_POINT_KEY, response.getElementValue(ContextualisationSettings.MEASURED_POINT_KEY));
          settings.put(ContextualisationSettings.FEEDER_IDENTIFIER_KEY, response.getElementValue(ContextualisationSettings.FEEDER_IDENTIFIER_KEY));
          settings.put(ContextualisationSettings.DRAWER_IDENTIFIER_KEY, response.getElementValue(ContextualisationSettings.DRAWER_IDENTIFIER_KEY));
          settings.put(ContextualisationSettings.CUBICLE_IDENTIFIER_KEY, response.getElementValue(ContextualisationSettings.CUBICLE_IDENTIFIER_KEY));
          settings.put(ContextualisationSettings.CUBICLE_TYPE_KEY, response.getElementValue(ContextualisationSettings.CUBICLE_TYPE_KEY));
          settings.put(ContextualisationSettings.CIRCUIT_BREAKER_IDENTIFIER_KEY, response.getElementValue(ContextualisationSettings.CIRCUIT_BREAKER_IDENTIFIER_KEY));
          LOG.trace("Get settings by id return {0}.", settings);
          return settings;
        })
        .onSuccess(promise::complete)
        .onFailure(error -> promise.fail(buildReadException(positionId, ContextualisationSettingsService.class, error)));
    return promise.future();
  }

  /**
   * Creates an empty contextualisation setting according to the type passed in parameters.
   *
   * @param type    The name of the setting's type.
   * @param options Forum options to use.
   * @return The Forum Id of the created setting.
   */
  public Future<ForumId> createNewSettings(String type, ForumOptions options) {
    Promise<ForumId> promise = Promise.promise();
    LOG.debug("Invoke contextualisation create settings service. (id:{0})", "topo:533");
    // Creation is a Forum service call on "topo:533". The new id is taken from
    // "forum_contextualization_id" in the service return.
    ServiceRequest request = new ServiceRequest(
        "topo:533",
        new JsonObject().put("contextualization_setting_type", type),
        options);
    forumRepository.invokeService(request)
        .map(responseWithServiceReturn -> new ForumId(responseWithServiceReturn.getServiceReturn().getString("forum_contextualization_id")))
        .onSuccess(promise::complete)
        .onFailure(promise::fail);

    return promise.future();
  }

  /**
   * Creates a binding between the given contextualisation settings and the given data point.
   * Fails when the data point is already bound to a contextualisation setting.
   *
   * @param settingsId  The id of the settings.
   * @param dataPointId Target data point.
   * @param options     Forum options to use.
   * @return A Future with no result.
   */
  public Future<Void> bindSettingsToMeasurementPoint(ForumId settingsId, ForumId dataPointId, ForumOptions options) {
    // The measurement point is read first so the bind can be refused when settings are already
    // attached.
    return measurementsForumService.getMeasurementPointFunction(dataPointId, options)
        .compose(measurementPoint -> {
          // A null list and an empty list both count as unbound. Any existing id at all blocks the
          // bind, even one equal to settingsId.
          if (measurementPoint.getContextualisationSettingsIds() == null || measurementPoint.getContextualisationSettingsIds().isEmpty()) {
            return bindSettingsToMeasurementPointNoCheck(settingsId, dataPointId, options);
          }
          // The failure message is a plain string, not a ForumException. A failed read of the
          // measurement point propagates unchanged.
          return Future.failedFuture("Contextualisation already bound.");
        });

  }

  /**
   * Creates a binding between the given contextualisation settings and the given data point.
   * After this operation, data point return this contextualisation settings.
   * There is no check on binding. To check before it call the bindSettingsToMeasurementPoint method
   *
   * @param settingsId  The id of the settings.
   * @param dataPointId Target data point.
   * @param options     Forum options to use.
   * @return A Future with no result.
   */
  private Future<Void> bindSettingsToMeasurementPointNoCheck(ForumId settingsId, ForumId dataPointId, ForumOptions options) {
    Promise<Void> promise = Promise.promise();
    // The level guards avoid building the log arguments, including the request's string form, when
    // the level is off.
    if (LOG.isTraceEnabled()) {
      LOG.trace("bindSettingsToMeasurementPointNoCheck > entering. settingId={0}, dataPointId={1}", settingsId, dataPointId);
    }
    // "topo:535" binds and "topo:53f" unbinds. Both take the same two id fields.
    ServiceRequest serviceRequest = new ServiceRequest(
        "topo:535",
        new JsonObject()
            .put("forum_contextualization_id", settingsId.toString())
            .put("forum_measurement_point_id", dataPointId.toString()),
        options);
    if (LOG.isDebugEnabled()) {
      LOG.debug("bindSettingsToMeasurementPointNoCheck - INVOKE_SERVICE {0}", serviceRequest);
    }
    forumRepository.invokeService(serviceRequest)
        .onSuccess(invoked -> promise.complete())
        .onFailure(promise::fail);
    return promise.future();
  }

  /**
   * Removes the binding between the given contextualisation settings and the given data point.
   * After this operation, the given measurement point won't return this contextualisation settings.
   *
   * @param settingsId  The id of the settings.
   * @param dataPointId The bound data point.
   * @param options     Forum options to use.
   * @return A Future with no result.
   */
  public Future<Void> unbindSettings(ForumId settingsId, ForumId dataPointId, ForumOptions options) {
    Promise<Void> promise = Promise.promise();
    // There is no check that the pair is actually bound. The outcome for an unbound pair depends
    // on the Forum service.
    LOG.trace("unbindSettings > entering. settingId={0}, dataPointId={1}", settingsId, dataPointId);
    ServiceRequest serviceRequest = new ServiceRequest(
        "topo:53f",
        new JsonObject()
            .put("forum_contextualization_id", settingsId.toString())
            .put("forum_measurement_point_id", dataPointId.toString()),
        options);
    LOG.debug("unbindSettings - INVOKE_SERVICE {0}", serviceRequest);
    forumRepository.invokeService(serviceRequest)
        .onSuccess(invoked -> promise.complete())
        .onFailure(promise::fail);
    return promise.future();
  }

  /**
   * Deletes a contextualisation setting by removing it from Forum.
   *
   * @param settingsId The id of the settings.
   * @param options    Forum options to use.
   * @return A Future with no result.
   */
  public Future<Void> deleteSettings(ForumId settingsId, ForumOptions options) {
    Promise<Void> promise = Promise.promise();

    ServiceRequest serviceRequest = new ServiceRequest(
        "topo:53d",
        new JsonObject()
            .put("forum_contextualization_id", settingsId.toString()),
        options);
    forumRepository.invokeService(serviceRequest)
        .onSuccess(ignore -> promise.complete())
        .onFailure(error -> promise.fail(buildWriteException("topo:53d", "delete contextualization " + settingsId, error)));

    return promise.future();
  }

  /**
   * Updates a setting in Forum with the given new parameters.
   *
   * @param settingsId  The id of the settings.
   * @param newParams   The new parameters to use.
   * @param options     Forum options to use.
   * @return A Future with no result.
   */
  public Future<Void> updateSettings(ForumId settingsId, ContextualisationSettings newParams, ForumOptions options) {
    Promise<Void> promise = Promise.promise();

    JsonObject paramsJson = new JsonObject();
    // Every map entry is written, including keys whose value is null. Each value is wrapped as
    // {"value": v} under "elements".
    newParams.forEach((key, value) -> paramsJson.put(key, new JsonObject().put("value", value)));

    WriteRequest writeRequest = new WriteRequest(settingsId.toString(),
        new JsonObject().put("elements", paramsJson),
        options
    );
    if (LOG.isDebugEnabled()) {
      LOG.debug("updateSettings - WRITE_REQUEST {0}", writeRequest);
    }
    forumRepository.writeObject(writeRequest)
        .onSuccess(updated -> promise.complete())
        .onFailure(error -> promise.fail(buildWriteException(settingsId.toString(), "update contextualisation", error)));
    return promise.future();
  }

}
