package com.se.gxl.forum.service.datapoints;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.datapoints.models.ElectricalCharacteristicsFunction;
import com.se.gxl.forum.service.datapoints.models.ForumSlotPhaseSequence;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

/**
 * Reads and writes single data point attributes in Forum. Most calls derive the target id by
 * swapping the short id of the given ForumId.
 */
public class DataPointsForumService extends GenericForumService {

  private static final Logger LOG = LoggerFactory.getLogger(DataPointsForumService.class);

  private static final String FORUM_QUALITY = "quality";
  private static final String FORUM_VALUE = "value";

  private DataPointsForumService(ForumService consumerHelper) {
    super(consumerHelper);
  }

  /**
   * Create the data point service of Forum.
   *
   * @param consumerHelper The Forum Service instance.
   * @return The created instance of DataPointsForumService.
   */
  public static DataPointsForumService create(ForumService consumerHelper) {
    return new DataPointsForumService(consumerHelper);
  }

  /**
   * Gets the sign convention associated to the powerFactor data point by Forum.
   * An empty element is returned when the service is unsupported or the object is not found.
   *
   * @param forumId Forum Id of a datapoint.
   * @param options Forum options to use.
   * @return Future containing the power factor sign convention element.
   */
  public Future<ForumElement<String>> getPowerFactorSignConvention(ForumId forumId, ForumOptions options) {
    Promise<ForumElement<String>> promise = Promise.promise();

    // The short id is replaced, so the caller passes the data point id, not the sign-convention
    // object id.
    ForumId powerFactorSignId = forumId.cloneWithNewShortId(
        IoTModelShortIds.MEASUREMENT_MANAGEMENT_POWER_FACTOR_SIGN_CONVENTION.getShortId());
    LOG.debug("Read power factor sign convention starts. (id: {0})", powerFactorSignId);
    ReadRequest readRequest = new ReadRequest(powerFactorSignId, null, Relation.NONE_RELATION, options);
    forumRepository.readObject(readRequest)
        .map(readResponse -> {
          ForumElement<String> element = new ForumElement<>();
          element.locked = readResponse.getAttribute("locked");
          element.mode = readResponse.getAttribute("mode");
          element.name = readResponse.getAttribute("name");
          element.quality = readResponse.getAttribute("quality");
          element.value = readResponse.getAttribute("value");
          LOG.debug("Read power factor sign convention return {0}.", element);
          return element;
        })
        .onSuccess(promise::complete)
        .onFailure(error -> {
          // The check matches on text within the error message. A null message matches nothing.
          String message = error.getMessage();
          if (message != null
              && (message.contains(ForumStatusEnum.STD_ERR_UNSUPPORTED_SERVICE.getStatusName())
              || message.contains(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName()))) {
            // Unsupported service or unknown object completes with a ForumElement whose fields are
            // left at their defaults. Any other error fails the future.
            promise.complete(new ForumElement<>());
            return;
          }
          promise.fail(buildReadException(powerFactorSignId, DataPointsForumService.class, error));
        });
    return promise.future();
  }

  /**
   * Gets the electrical characteristic function associated to the data point by Forum.
   *
   * @param forumId Forum Id of a datapoint.
   * @param options Forum options to use.
   * @return Future containing the electrical characteristic function value.
   */
  public Future<ElectricalCharacteristicsFunction> getElectricalCharacteristicsFunction(ForumId forumId,
                                                                                        ForumOptions options) {

    ForumId electricalCharacteristicsId = forumId.cloneWithNewShortId(
        IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_FUNCTION.getShortId());

    LOG.debug("Read electrical characteristics function starts. (id: {0})", electricalCharacteristicsId);
    // Both relation directions are read because the function's owner comes from the in relation
    // has_function and its data comes from out relations.
    ReadRequest readRequest = new ReadRequest(electricalCharacteristicsId, null, Relation.IN_OUT_RELATION, options);
    // recover is used only to rewrap the error. A successful read passes through unchanged.
    return forumRepository.readObject(readRequest)
        .map(readResponse -> new ElectricalCharacteristicsFunction(
            readResponse.getFirstInRelation("has_function"),
            readResponse.getOutRelation("has_information"),
            readResponse.getOutRelation("has_settings")))
        .recover(error -> Future.failedFuture(buildReadException(electricalCharacteristicsId, DataPointsForumService.class, error)));
  }

  /**
   * Gets the electrical current flow associated to the dataPoint by Forum.
   *
   * @param forumId Forum Id of a datapoint.
   * @param options Forum options to use.
   * @return Future containing the electrical current flow value.
   */
  public Future<ForumElement<String>> getElectricalCurrentFlow(ForumId forumId, ForumOptions options) {
    Promise<ForumElement<String>> promise = Promise.promise();

    ForumId currentFlowId = forumId.cloneWithNewShortId(
        IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_CURRENT_FLOW.getShortId());
    LOG.debug("Read electrical current flow starts. (id: {0})", currentFlowId);
    ReadRequest readRequest = new ReadRequest(currentFlowId, null, Relation.NONE_RELATION, options);
    forumRepository.readObject(readRequest)
        .map(readResponse -> {
          ForumElement<String> element = new ForumElement<>();
          element.value = readResponse.getAttribute(FORUM_VALUE);
          LOG.debug("Read electrical current flow return {0}.", element.value);
          return element;
        })
        .onSuccess(promise::complete)
        .onFailure(error -> promise.fail(buildReadException(currentFlowId, DataPointsForumService.class, error)));
    return promise.future();
  }

  /**
   * Retrieves the value of the neutral phase current slot availability from a provided Forum Id.
   *
   * @param forumId The Forum Id of the current slot phase.
   * @param options Some options to use during the request.
   * @return Native boolean value in a future.
   */
  public Future<ForumElement<Boolean>> getElectricalNeutralCurrentSlotAvailability(ForumId forumId, ForumOptions options) {
    Promise<ForumElement<Boolean>> promise = Promise.promise();

    LOG.debug("Read electrical neutral current slot availability starts. (id: {0})", forumId);
    // forumId is read as given, with no short id swap. The caller must pass the slot object id
    // itself.
    ReadRequest readRequest = new ReadRequest(forumId, null, Relation.NONE_RELATION, options);
    forumRepository.readObject(readRequest)
        .map(readResponse -> {
          ForumElement<Boolean> element = new ForumElement<>();
          // Only the exact string "Available" maps to true. "NotAvailable", null, or any other
          // value gives false.
          element.value = "Available".equals(readResponse.getAttribute(FORUM_VALUE));
          LOG.debug("Read electrical neutral current slot availability return {0}.", element.value);
          return element;
        })
        .onSuccess(promise::complete)
        .onFailure(error -> promise.fail(buildReadException(forumId, DataPointsForumService.class, error)));
    return promise.future();
  }

  /**
   * Gets the external neutral voltage associated to a data point by Forum.
   *
   * @param forumId Forum Id of a datapoint.
   * @param options Forum options to use.
   * @return Future containing the external neutral voltage value.
   */
  public Future<ForumElement<String>> getExternalNeutralVoltage(ForumId forumId,
                                                                ForumOptions options) {
    Promise<ForumElement<String>> promise = Promise.promise();
    LOG.debug("Read external neutral voltage node starts. (id: {0})", forumId);
    // The id is used as given, while updateNeutralVoltage writes to an id with a swapped short id.
    ReadRequest readRequest = new ReadRequest(forumId, null, Relation.OUT_RELATION, options);
    forumRepository.readObject(readRequest)
        .map(readResponse -> {
          ForumElement<String> element = new ForumElement<>();
          element.enables_measurement = readResponse.getOutRelation("enables_measurement");
          element.locked = readResponse.getAttribute("locked");
          element.mode = readResponse.getAttribute("mode");
          element.name = readResponse.getAttribute("name");
          element.quality = readResponse.getAttribute("quality");
          element.value = readResponse.getAttribute("value");
          LOG.debug("Read external neutral voltage node return {0}.", element);
          return element;
        })
        .onSuccess(promise::complete)
        .onFailure(error -> promise.fail(buildReadException(forumId, DataPointsForumService.class, error)));
    return promise.future();
  }

  /**
   * Method to retrieve phase sequence associated to a measurement point by Forum.
   *
   * @param forumId Forum Id of a datapoint.
   * @param options Forum options to use.
   * @return Future containing the phase sequence object.
   */
  public Future<ForumSlotPhaseSequence> getSlotPhaseSequence(ForumId forumId, ForumOptions options) {
    Promise<ForumSlotPhaseSequence> promise = Promise.promise();
    LOG.debug("Read phase sequence starts. (id: {0})", forumId);
    // The phase relations are all out relations. The in relations are also requested but not read.
    ReadRequest readRequest = new ReadRequest(forumId, null, Relation.IN_OUT_RELATION, options);
    forumRepository.readObject(readRequest)
        .map(readResponse -> {
          ForumSlotPhaseSequence slotPhaseSequence = new ForumSlotPhaseSequence();
          slotPhaseSequence.phaseA = readResponse.getOutRelation("phase_a");
          slotPhaseSequence.phaseAB = readResponse.getOutRelation("phase_ab");
          slotPhaseSequence.phaseB = readResponse.getOutRelation("phase_b");
          slotPhaseSequence.phaseBC = readResponse.getOutRelation("phase_bc");
          slotPhaseSequence.phaseC = readResponse.getOutRelation("phase_c");
          slotPhaseSequence.phaseCA = readResponse.getOutRelation("phase_ca");
          slotPhaseSequence.value = readResponse.getAttribute("value");
          slotPhaseSequence.quality = readResponse.getAttribute("quality");
          LOG.debug("Read phase sequence return {0}.", slotPhaseSequence);
          return slotPhaseSequence;
        })
        .onSuccess(promise::complete)
        .onFailure(error -> promise.fail(buildReadException(forumId, DataPointsForumService.class, error)));
    return promise.future();
  }

  /**
   * Retrieves the product family of a measurement point.
   *
   * @param forumId A measurement id.
   * @param options Some Forum options.
   * @return The product family.
   */
  public Future<String> getProductFamily(ForumId forumId, ForumOptions options) {
    Promise<String> promise = Promise.promise();
    ForumId productFamilyId = forumId.cloneWithNewShortId(IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_FAMILY.getShortId());
    LOG.debug("Read ProductFamilyValue starts. (id: {0})", productFamilyId);
    ReadRequest readRequest = new ReadRequest(productFamilyId, null, Relation.NONE_RELATION, options);
    forumRepository.readObject(readRequest)
        .map(readResponse -> (String) readResponse.getAttribute("value"))
        .onSuccess(promise::complete)
        .onFailure(error -> promise.fail(buildReadException(productFamilyId, DataPointsForumService.class, error)));
    return promise.future();
  }

  /**
   * Writes a new value (available or not) into the neutral slot. Nothing is written when the value is null.
   *
   * @param forumId Forum Id of a datapoint.
   * @param value   boolean true = available, false = not available.
   * @param options Forum options to use.
   * @return A future.
   */
  public Future<Void> updateNeutralVoltage(ForumId forumId, Boolean value, ForumOptions options) {
    // A null value means no change, so the call succeeds without contacting Forum.
    if (value == null) {
      return Future.succeededFuture();
    }
    Promise<Void> promise = Promise.promise();
    ForumId neutralVoltageId = forumId.cloneWithNewShortId(
        IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_EXTERNAL_NEUTRAL_VOLTAGE_SENSOR.getShortId());
    // Maps the boolean onto the Forum strings that getElectricalNeutralCurrentSlotAvailability
    // reads back.
    String forumValue = Boolean.TRUE.equals(value) ? "Available" : "NotAvailable";
    LOG.debug("Write {0} on external neutral voltage starts. (id: {1})", forumValue, neutralVoltageId);
    WriteRequest writeRequest = new WriteRequest(neutralVoltageId,
        new JsonObject().put("value", forumValue),
        options
    );
    forumRepository.writeObject(writeRequest)
        .onSuccess(updated -> promise.complete())
        .onFailure(error -> promise.fail(buildWriteException(neutralVoltageId, "update neutral voltage", error)));
    return promise.future();
  }

  /**
   * Writes a new value in the power factor sign located at the measurement id.
   *
   * @param forumId the forum id of the data point.
   * @param value   the new value.
   * @param options Forum options to use.
   * @return A future.
   */
  public Future<Void> updatePowerFactorSign(ForumId forumId, String value, ForumOptions options) {
    Promise<Void> promise = Promise.promise();
    ForumId powerFactorId = forumId.cloneWithNewShortId(
        IoTModelShortIds.MEASUREMENT_MANAGEMENT_POWER_FACTOR_SIGN_CONVENTION.getShortId());
    LOG.debug("Write {0} on power factor sign starts. (id:{1})", value, powerFactorId);
    WriteRequest writeRequest = new WriteRequest(powerFactorId,
        new JsonObject().put("value", value),
        options
    );
    forumRepository.writeObject(writeRequest)
        .onSuccess(updated -> promise.complete())
        .onFailure(error -> promise.fail(buildWriteException(powerFactorId, "update power factor sign", error)));
    return promise.future();
  }

  /**
   * Writes the new value in electrical_characteristics_current_flow attribute.
   *
   * @param forumId Forum Id of a datapoint.
   * @param value   The new forum value to write.
   * @param options Some Forum options to use.
   * @return A future.
   */
  public Future<Void> updateCurrentFlow(ForumId forumId, String value, ForumOptions options) {
    Promise<Void> promise = Promise.promise();
    ForumId currentFlowId = forumId.cloneWithNewShortId(
        IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_CURRENT_FLOW.getShortId());
    LOG.debug("Write {0} on current flow starts. (id: {1})", value, currentFlowId);
    WriteRequest writeRequest = new WriteRequest(currentFlowId,
        new JsonObject().put(FORUM_VALUE, value),
        options
    );
    forumRepository.writeObject(writeRequest)
        .onSuccess(updated -> promise.complete())
        .onFailure(error -> promise.fail(buildWriteException(currentFlowId, "update current flow", error)));
    return promise.future();
  }

  /**
   * Writes the given new value to the corresponding forum id.
   *
   * @param forumId The Forum id to update.
   * @param value   The new Forum value.
   * @param options Some Forum options.
   * @return A future.
   */
  public Future<Void> updateSlotPhase(ForumId forumId, String value, ForumOptions options) {
    Promise<Void> promise = Promise.promise();
    LOG.debug("Write {0} on slot phase starts. (id: {1})", value, forumId);
    // forumId is written as given, with no short id swap. It must already point at the slot phase
    // object.
    WriteRequest writeRequest = new WriteRequest(forumId, new JsonObject().put(FORUM_VALUE, value), options);
    forumRepository.writeObject(writeRequest)
        .onSuccess(updated -> promise.complete())
        .onFailure(error -> promise.fail(buildWriteException(forumId, "update slot phase", error)));
    return promise.future();
  }

}
