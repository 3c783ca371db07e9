/*
 * Exposes a bridge device's identity, firmware, panel and identify (locate) features as Vert.x
 * futures over a ForumService repository handed to DeviceForumService. Simple properties go
 * through the inherited readForumValue and writeForumValue helpers, keyed by a fixed path per
 * property. Composite objects are read with readObject and mapped field by field from the
 * response. Each composite read or write wraps its call in a Promise: success yields the mapped
 * object or Void, and a failure is replaced by an exception from buildReadException or
 * buildWriteException naming the target key.
 */
package com.se.gxl.forum.service.device;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.device.models.FirmwareModule;
import com.se.gxl.forum.service.device.models.Panel;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class BridgeForumService extends DeviceForumService {
  private static final Logger LOG = LoggerFactory.getLogger(BridgeForumService.class);

  /**
   * The forumRepository used by every read and write below comes from the parent class, which
   * receives this argument.
   */
  public BridgeForumService(ForumService forumRepository) {
    super(forumRepository);
  }

  /**
   * Read DeviceComponent object.
   *
   * @param options Object containing options for forum interactions
   * @return Future object containing DeviceComponent object
   */
  public Future<DeviceComponent> getDeviceComponent(ForumOptions options) {
    // Fixed object id, reused in the failure path so that the exception names the object that was
    // asked for.
    final ForumId deviceComponentId = new ForumId("bridge_component");
    Promise<DeviceComponent> outputPromise = Promise.promise();

    // Uses IN_OUT_RELATION, while the mapping below reads out relations (has_function, has_child)
    // and in relations (provides_measurements_to, virtualize); the other composite reads use
    // NONE_RELATION and read only element values.
    forumRepository
      .readObject(new ReadRequest(deviceComponentId, null, Relation.IN_OUT_RELATION, options))
      .compose(
        response -> {
          // The id comes from the response rather than deviceComponentId, so the result carries
          // whatever id the repository returned.
          DeviceComponent output = new DeviceComponent(response.getId());
          output.hasFunctions = response.getOutRelation("has_function");
          output.providesMeasurementsTo = response.getInRelation("provides_measurements_to");
          output.virtualize = response.getInRelation("virtualize");
          output.hasChilds = response.getOutRelation("has_child");
          // The isDebugEnabled guard means the object's toString is only built when debug logging
          // is on.
          if (LOG.isDebugEnabled()) {
            LOG.debug("getDeviceComponent: Built {0}", output);
          }
          return Future.succeededFuture(output);
        })
      .onSuccess(outputPromise::complete)
      .onFailure(
        error ->
          outputPromise.fail(
            buildReadException(deviceComponentId, DeviceComponent.class, error)));

    return outputPromise.future();
  }

  /** {@inheritDoc} * */
  public Future<String> getName(ForumOptions options) {
    return readForumValue("iot.phys_ident.UserApplicationName", options);
  }

  /** {@inheritDoc} * */
  public Future<Void> updateName(String newName, ForumOptions options) {
    return super.writeForumValue("iot.phys_ident.UserApplicationName", newName, options);
  }

  /** {@inheritDoc} * */
  public Future<String> getLabel(ForumOptions options) {
    return readForumValue("iot.electrical.topology.Label", options);
  }

  /** {@inheritDoc} * */
  public Future<Void> updateLabel(String newLabel, ForumOptions options) {
    return super.writeForumValue("iot.electrical.topology.Label", newLabel, options);
  }

  /** {@inheritDoc} * */
  public Future<String> getBrand(ForumOptions options) {
    return readForumValue("iot.phys_ident.VendorName", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getRange(ForumOptions options) {
    return readForumValue("iot.phys_ident.ProductRange", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getModel(ForumOptions options) {
    return readForumValue("iot.phys_ident.ProductModel", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getFamily(ForumOptions options) {
    return readForumValue("iot.phys_ident.ProductFamily", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getCommercialReference(ForumOptions options) {
    return readForumValue("iot.phys_ident.ProductCode", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getSerialNumber(ForumOptions options) {
    return readForumValue("iot.phys_ident.SerialNumber", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getVendorUrl(ForumOptions options) {
    return readForumValue("iot.phys_ident.VendorUrl", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getPdmIdentifier(ForumOptions options) {
    return readForumValue("iot.phys_ident.ProductId", options);
  }

  /** {@inheritDoc} * */
  public Future<String> getHealthState(ForumOptions options) {
    return readForumValue("health:health_state", options);
  }

  /** {@inheritDoc} * */
  public Future<Integer> getIdentifyTimer(ForumOptions options) {
    // Uses the same generic helper as the text getters; the Integer result type is taken from this
    // method's declared return type.
    return readForumValue("iot.locate.RemainingDuration", options);
  }

  /** {@inheritDoc} * */
  public Future<Void> updateIdentifyTimer(Integer identifyTimer, ForumOptions options) {
    // A positive value starts locating for that duration, zero stops it, and anything else fails
    // without a write. For example, 30 sends StartService with duration 30, 0 sends StopService,
    // and -5 returns a failed future with an IllegalArgumentException naming -5.
    if (identifyTimer > 0) return startLocateService(identifyTimer, options);
    else if (identifyTimer == 0) return stopLocateService(options);

    return Future.failedFuture(
      new IllegalArgumentException(
        "updateIdentifyTimer - Invalid value of identifyTimer: " + identifyTimer));
  }



  /**
   * Start Locate service.
   *
   * @param identifyTimer Integer object containing duration of Locate service
   * @param options Object containing options for forum interactions
   * @return a Future object void as  write request is in progress
   */
  public Future<Void> startLocateService(int identifyTimer, ForumOptions options) {
    Promise<Void> outputPromise = Promise.promise();
    // The request body has the shape {"parameters":{"duration":N}}, so a timer of 30 sends
    // {"parameters":{"duration":30}} to iot.locate.StartService.
    WriteRequest writeRequest =
      new WriteRequest(
        "iot.locate.StartService",
        new JsonObject()
          .put("parameters", new JsonObject().put("duration", identifyTimer)),
        options);
    // The write response body is discarded because only success or failure matters; a failure is
    // wrapped with the service key and a readable action.
    forumRepository
      .writeObject(writeRequest)
      .onSuccess(ignore -> outputPromise.complete())
      .onFailure(
        error ->
          outputPromise.fail(
            buildWriteException("iot.locate.StartService", "start Locate service", error)));
    return outputPromise.future();
  }

  /**
   * Stop Locate service.
   *
   * @param options Object containing options for forum interactions
   * @return a Future object void as  write request is in progress
   */
  public Future<Void> stopLocateService(ForumOptions options) {
    Promise<Void> outputPromise = Promise.promise();
    // Sends an empty parameters object, so the body, {"parameters":{}}, has the same shape as the
    // StartService request.
    WriteRequest writeRequest =
      new WriteRequest(
              "iot.locate.StopService",
              new JsonObject()
                      .put("parameters", new JsonObject())
                ,options);
      forumRepository
        .writeObject(writeRequest)
        .onSuccess(ignore -> outputPromise.complete())
        .onFailure(error -> outputPromise.fail(buildWriteException("iot.locate.StopService","stop  Locate service",error)));
    return outputPromise.future();
  }

  /** {@inheritDoc} * */
  public Future<String> getHardwareVersion(ForumOptions options) {
    return readForumValue("iot.phys_ident.HardwareRevision", options);
  }

  /** {@inheritDoc} * */
  public Future<FirmwareModule> getFirmwareModule(ForumOptions options) {
    Promise<FirmwareModule> outputPromise = Promise.promise();
    // Reads with NONE_RELATION because only element values of the firmware object are used, not
    // relations.
    forumRepository
      .readObject(new ReadRequest("fw_up:250", null, Relation.NONE_RELATION, options))
      .compose(
        response -> {
          // Unlike DeviceComponent and Panel, FirmwareModule is built without the response id.
          FirmwareModule output = new FirmwareModule();
          // Each element is cast to String. A value of another type throws ClassCastException
          // inside compose, which fails the chain and reaches onFailure as a read exception.
          output.deployment = (String) response.getElementValue("deployment");
          output.executionStage = (String) response.getElementValue("execution_stage");
          output.firmwareName = (String) response.getElementValue("firmware_name");
          output.firmwareType = (String) response.getElementValue("firmware_type");
          // The element key last_security_version fills the field lastSecurityRevision; the two
          // names differ.
          output.lastSecurityRevision = (String) response.getElementValue("last_security_version");
          output.revision = (String) response.getElementValue("revision");
          output.variant = (String) response.getElementValue("variant");
          return Future.succeededFuture(output);
        })
      .onSuccess(
        firmwareModule -> {
          if (LOG.isDebugEnabled()) {
            LOG.debug("getFirmwareModule - built: {0}", firmwareModule);
          }
          outputPromise.complete(firmwareModule);
        })
      .onFailure(
        error -> outputPromise.fail(buildReadException("fw_up:250", FirmwareModule.class, error)));

    return outputPromise.future();
  }

  /** {@inheritDoc} * */
  public Future<String> getType(ForumOptions options) {
    // Type, incomer flag, rated current and rated voltage are read by short keys through the same
    // generic helper, typed String, Boolean, Double and Double.
    return readForumValue("51e", options);
  }

  /** {@inheritDoc} * */
  public Future<Boolean> getIsIncomer(ForumOptions options) {
    return readForumValue("523", options);
  }

  /** {@inheritDoc} * */
  public Future<Double> getRatedCurrent(ForumOptions options) {
    return readForumValue("b3", options);
  }

  /** {@inheritDoc} * */
  public Future<Double> getRatedVoltage(ForumOptions options) {
    return readForumValue("532", options);
  }

  /**
   * Read Panel object.
   *
   * @param options Object containing options for forum interactions
   * @return Future object containing Panel object
   */
  public Future<Panel> getPanel(ForumOptions options) {
    Promise<Panel> outputPromise = Promise.promise();
    forumRepository
      .readObject(new ReadRequest("topo:381", null, Relation.NONE_RELATION, options))
      .compose(
        response -> {
          // Panel keeps the response id; its eight text fields come from elements of the same
          // name.
          Panel output = new Panel(response.getId());
          output.brand = (String) response.getElementValue("brand");
          output.commercialReference = (String) response.getElementValue("commercialReference");
          output.electricalType = (String) response.getElementValue("electricalType");
          output.label = (String) response.getElementValue("label");
          output.model = (String) response.getElementValue("model");
          output.name = (String) response.getElementValue("name");
          output.range = (String) response.getElementValue("range");
          output.uuid = (String) response.getElementValue("uuid");
          return Future.succeededFuture(output);
        })
      .onSuccess(
        panel -> {
          if (LOG.isDebugEnabled()) {
            LOG.debug("getPanel - built: {0}", panel);
          }
          outputPromise.complete(panel);
        })
      .onFailure(
        error -> outputPromise.fail(buildReadException("topo:381", Panel.class, error)));
    return outputPromise.future();
  }

  /**
   * Update panel name.
   *
   * @param newPanelName String object containing new name of panel
   * @param options Object containing options for forum interactions
   * @return Void
   */
  public Future<Void> updatePanelName(String newPanelName, ForumOptions options) {
    Promise<Void> outputPromise = Promise.promise();
    // Only the name element is included, with the body shape
    // {"elements":{"name":{"value":newPanelName}}}. For example, "Main" sends
    // {"elements":{"name":{"value":"Main"}}} to topo:381.
    WriteRequest writeRequest =
        new WriteRequest(
          "topo:381",
          new JsonObject()
            .put("elements", new JsonObject().put("name", new JsonObject().put("value", newPanelName))),
          options);
    // The write response is ignored: success completes with Void, and a failure is wrapped naming
    // the panel key and the update action.
    forumRepository
      .writeObject(writeRequest)
      .onSuccess(response -> outputPromise.complete())
      .onFailure(
        error -> outputPromise.fail(buildWriteException("topo:381", "update panel", error)));
    return outputPromise.future();
  }
}
