/*
 * Maps a Forum function named ModbusSerialSlave.Settings to a virtual Modbus node and writes a new
 * address back to its local_id element. Unlike the sibling handlers, it does not extend
 * ModbusVirtualNodeService. Instead it builds the update elements itself, in the same {local_id:
 * {value: n}} shape.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.virtual;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.modbus.virtual.ModbusVirtualService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class ModbusVirtualSerialNodeService implements InternalNodeHandler {

    private static final Logger LOG = LoggerFactory.getLogger(ModbusVirtualSerialNodeService.class);

    protected final ModbusVirtualService modbusVirtualService;

    public ModbusVirtualSerialNodeService(ForumService forumService) {
        this.modbusVirtualService = new ModbusVirtualService(forumService);
    }

    @Override
    public boolean canBuildNode(String nodeId, String functionName) {
        // Matches on the function name alone; nodeId is ignored.
        return "ModbusSerialSlave.Settings".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject function, EdmOptions options) {
        //create node attribute
        EdmCommunicationNode nodeObject = new EdmCommunicationNode();
        String nodeId = NodeHelper.getNodeIdFromFunction(function);
        nodeObject.id = new ForumId(nodeId);

        EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
        nodeObject.port = nodePortObject;
        nodePortObject.type = "MODBUS_VIRTUAL";
        nodePortObject.isMaster = false;
        nodePortObject.connectionStatus = "CONNECTED";

        // The network comes from the service rather than from the function's relations. The device
        // id is derived from the node's own id by swapping its short id.
        nodePortObject.isPartOfNetworkId = modbusVirtualService.getNetworkId();
        nodePortObject.belongsToDeviceId = nodeObject.id.cloneWithNewShortId("81");

        // There is no try/catch here, so if reading local_id throws, the exception reaches the
        // caller instead of coming back as a failed future.
        JsonObject addressObj = ForumServiceHelpers.getForumElementByKey(function, "local_id");
        nodePortObject.address = addressObj.getValue("value").toString();

        // A metadata id is set only for a writable local_id with a known device; the non-bridge
        // key is modbusTcp.device.localId.
        if ("Rw".equals(addressObj.getString("mode")) && nodePortObject.belongsToDeviceId != null) {
            boolean isBridgeDeviceId = "bridge_component".equals(nodePortObject.belongsToDeviceId.toString());
            nodePortObject.addressMetadataId = isBridgeDeviceId
                    ? "virtual.modbus.bridge.address" : "modbusTcp.device.localId";
        }

        return Future.succeededFuture(nodeObject);
    }

    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        String nodeId = ForumServiceHelpers.getForumAttributes(modbusFunction).getString("_id");
        // Validation is done against the modbus.serial.slave.localId metadata.
        Integer localId = InternalNodeHandler.validateAddress(newNode,
                "modbus.serial.slave.localId");

        // A null result from validation skips the write and, after a warning, still reports
        // success.
        if (localId != null) {
            JsonObject elements = new JsonObject();
            elements.put("local_id", new JsonObject().put("value", localId));

            return modbusVirtualService.updateVirtualNode(new ForumId(nodeId), elements, options);
        } else {
            LOG.warn("Invalid value : localId is null.");
            return Future.succeededFuture();
        }
    }
}
