/*
 * Maps a Forum function named ModbusTcpServer.DeviceSettings to a virtual Modbus node whose
 * address is the function's local_id. A changed address is written back through the inherited
 * updateVirtualNode. buildNode fills the port the same way as the serial handler, taking the
 * network from the service and deriving the device id from the node id.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.virtual;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class ModbusVirtualTcpServerNodeService extends ModbusVirtualNodeService implements InternalNodeHandler {

    public ModbusVirtualTcpServerNodeService(ForumService consumerHelper) {
        super(consumerHelper);
    }

    @Override
    public boolean canBuildNode(String nodeId, String functionName) {
        // Only the function name is checked.
        return "ModbusTcpServer.DeviceSettings".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject modbusTcpServerDeviceSettings, EdmOptions options) {
        EdmCommunicationNode nodeObject = new EdmCommunicationNode();
        String nodeId = NodeHelper.getNodeIdFromFunction(modbusTcpServerDeviceSettings);
        nodeObject.id = new ForumId(nodeId);

        EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
        nodeObject.port = nodePortObject;
        nodePortObject.type = "MODBUS_VIRTUAL";
        nodePortObject.isMaster = false;
        nodePortObject.connectionStatus = "CONNECTED";

        nodePortObject.isPartOfNetworkId = modbusVirtualService.getNetworkId();
        // The device id is the node's own id cloned with a new short id, not read from a relation.
        nodePortObject.belongsToDeviceId = nodeObject.id.cloneWithNewShortId("81");

        JsonObject addressObj = ForumServiceHelpers.getForumElementByKey(modbusTcpServerDeviceSettings, "local_id");
        nodePortObject.address = addressObj.getValue("value").toString();

        // A writable local_id with a known device gets a metadata id, and the non-bridge key is
        // the same one updateNode validates with.
        if ("Rw".equals(addressObj.getString("mode")) && nodePortObject.belongsToDeviceId != null) {
            boolean isBridgeDeviceId = "bridge_component".equals(nodePortObject.belongsToDeviceId.toString());
            nodePortObject.addressMetadataId = isBridgeDeviceId
                    ? "virtual.modbus.bridge.address" : "modbusTcp.device.localId";
        }
        // Exceptions while reading local_id are thrown to the caller, not wrapped in a failed
        // future.
        return Future.succeededFuture(nodeObject);
    }

    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        String nodeId = ForumServiceHelpers.getForumAttributes(modbusFunction).getString("_id");
        Integer address = InternalNodeHandler.validateAddress(newNode, "modbusTcp.device.localId");
        // Writes the validated value to local_id; a null value leaves the node unchanged but still
        // succeeds.
        return updateVirtualNode(nodeId, address, "local_id", options);
    }
}
