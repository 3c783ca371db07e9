package com.se.gxl.forum.service.modbus.virtual;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.modbus.virtual.models.ModbusVirtualDevice;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ModbusVirtualService extends GenericForumService {

  private static final Logger LOG = LoggerFactory.getLogger(ModbusVirtualService.class);
  /**
   * The network id is fixed here; readModbusVirtualServerFunction repeats the same string
   * literally, so both must change together.
   */
  private static final ForumId NETWORK_ID = new ForumId("local_modbus:354");
  private static final String UPDATE = "update";

  public ModbusVirtualService(ForumService forumRepository) {
    super(forumRepository);
  }

  public ForumId getNetworkId() {
    return NETWORK_ID;
  }

  /**
   * Get the modbus virtual device
   *
   * @param baseId the base id the virtual device id is derived from
   * @param options can be an empty options
   * @return the modbus virtual device
   */
  public Future<ModbusVirtualDevice> getModbusVirtualDevice(ForumId baseId, ForumOptions options) {
    LOG.debug("Read modbus virtual device.");
    // Id of node tree modbus_virtual_device
    ForumId virtualDeviceId = baseId.cloneWithNewShortId("46c");
    // The returned device takes its id from the first "virtualize" out relation, not from
    // virtualDeviceId, and its unit id from the "unit_id" element; a missing value of either makes
    // the constructor throw, which fails the future before recover runs.
    return forumRepository.readObject(new ReadRequest(virtualDeviceId, null,
        Relation.IN_OUT_RELATION, options))
        .map(response -> new ModbusVirtualDevice(response.getFirstOutRelation("virtualize"),
            (Integer) response.getElementValue("unit_id"))).recover(throwable ->
            tryToRecover(throwable, virtualDeviceId));
  }

  /**
   * @param options can be an empty options
   * @return the list of active virtual device
   */
  public Future<Optional<List<ForumId>>> readModbusVirtualServerFunction(ForumOptions options) {
    LOG.debug("Read modbus virtual server function.");
    // A failed read that tryToRecover lets through resolves to an empty Optional; a response
    // without "has_virtual_device" also gives empty, so callers cannot tell the two apart.
    return this.forumRepository
        .readObject(new ReadRequest("local_modbus:354", null, Relation.IN_OUT_RELATION, options))
        .map(response -> Optional.ofNullable(response.getOutRelation("has_virtual_device")))
        .recover(throwable -> tryToRecover(throwable, "local_modbus:354").map(Optional.empty()));
  }

  /**
   * Generic method to update virtual elements
   *
   * @param nodeId  the virtualized node id
   * @param options can be an empty options
   * @param element JsonObject
   * @return void
   */

  public Future<Void> updateVirtualNode(ForumId nodeId, JsonObject element, ForumOptions options) {
    LOG.debug("Write {0} on node {1}.", element, nodeId);
    // The element map is wrapped under "elements" before writing, so callers pass only the element
    // name/value pairs.
    return forumRepository.writeObject(new WriteRequest(nodeId,
        new JsonObject().put("elements", element), options)).<Void>compose(e -> Future.succeededFuture())
        .recover(throwable -> tryToRecover(throwable, nodeId));
  }

  /**
   * start local Modbus Server Discovery
   *
   * @param forumId    of Modbus_virtual_server.
   * @param whiteList  contains the list address of discoverable instrument,
   * @param options    can be an empty options
   * @return ForumId forumId
   */
  public Future<ForumId> startLocalModbusServerDiscovery(ForumId forumId, Map<String, Optional<Integer>> whiteList, ForumOptions options) {

    // An absent unit id is sent as an explicit JSON null rather than leaving the key out, and
    // install_code is always null because use_install_code is false.
    List<JsonObject> whitelist = whiteList.entrySet().stream()
        .map(entry -> new JsonObject()
            .put("address", entry.getKey())
            .put("install_code", null)
            .put("unit_id", entry.getValue().isPresent() ? entry.getValue().get() : null))
        .collect(Collectors.toList());

    JsonObject params = new JsonObject()
        .put("action", "Start")
        .put("use_install_code", Boolean.FALSE)
        .put("whitelist", new JsonArray(whitelist));

    ServiceRequest serviceRequest = new ServiceRequest(IoTModelIds.MODBUS_VIRTUAL_SERVER_DISCOVERY_SERVICE.getId(), params, options);

    // The service response is discarded; the caller's forumId is echoed back, and every failure is
    // rewrapped as an "update" write error on the discovery service id.
    return forumRepository.invokeService(serviceRequest)
        .map(response -> forumId)
        .recover(error -> Future.failedFuture(buildWriteException(IoTModelIds.MODBUS_VIRTUAL_SERVER_DISCOVERY_SERVICE.getId(), UPDATE, error)));
  }

  /**
   * stop local Modbus Server Discovery
   *
   * @param options can be an empty options
   * @return Void
   */
  public Future<Void> stopLocalModbusServerDiscovery(ForumOptions options) {

    // Stop takes no whitelist; only the action field is sent.
    JsonObject params = new JsonObject().put("action", "Stop");
    ServiceRequest serviceRequest = new ServiceRequest(IoTModelIds.MODBUS_VIRTUAL_SERVER_DISCOVERY_SERVICE.getId(), params, options);

    return forumRepository.invokeService(serviceRequest)
        .<Void>compose(response -> Future.succeededFuture())
        .recover(error -> Future.failedFuture(buildWriteException(IoTModelIds.MODBUS_VIRTUAL_SERVER_DISCOVERY_SERVICE.getId(), UPDATE, error)));
  }
}
