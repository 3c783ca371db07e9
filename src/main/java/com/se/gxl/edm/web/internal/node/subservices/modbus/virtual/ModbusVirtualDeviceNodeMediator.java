/*
 * Turns a Forum function named ModbusVirtualServer.VirtualDevice into a virtual Modbus
 * communication node, and writes a changed node address back as the function's unit_id element.
 * buildNode reads the function's relations and its unit_id element to fill a single port.
 * updateNode picks the metadata key by whether the function virtualizes the bridge component,
 * validates the new address with that key and hands the write to the inherited updateVirtualNode.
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

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ModbusVirtualDeviceNodeMediator extends ModbusVirtualNodeService implements InternalNodeHandler {

    /**
     * The same ForumService that the base class uses to build its ModbusVirtualService.
     */
    protected final ForumService consumerHelper;

    public ModbusVirtualDeviceNodeMediator(ForumService consumerHelper) {
        super(consumerHelper);
        this.consumerHelper = consumerHelper;
    }

    @Override
    public boolean canBuildNode(String nodeId, String functionName) {
        // Only the function name decides; the node id is not consulted.
        return "ModbusVirtualServer.VirtualDevice".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject modbusVirtualFunction, EdmOptions options) {
        try {
            EdmCommunicationNode nodeObject = new EdmCommunicationNode();
            String nodeId = NodeHelper.getNodeIdFromFunction(modbusVirtualFunction);
            nodeObject.id = new ForumId(nodeId);

            EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
            nodeObject.port = nodePortObject;
            // Virtual ports are reported as slave and connected without any check of a real link.
            nodePortObject.type = "MODBUS_VIRTUAL";
            nodePortObject.isMaster = false;
            nodePortObject.connectionStatus = "CONNECTED";

            List<JsonObject> networksIdObjs = ForumServiceHelpers.getForumInRelationByKey(modbusVirtualFunction, "has_virtual_device");
            // Each related network overwrites the previous one, so with several in-relations the
            // last one listed is kept, and with none the field is not assigned here.
            for (JsonObject networkIdObj : networksIdObjs) {
                nodePortObject.isPartOfNetworkId = new ForumId(networkIdObj.getString("_id"));
            }

            List<JsonObject> devicesIdObjs = ForumServiceHelpers.getForumOutRelationByKey(modbusVirtualFunction, "virtualize");

            // The virtualized device follows the same rule: the last out-relation wins.
            for (JsonObject deviceIdObj : devicesIdObjs) {
                nodePortObject.belongsToDeviceId = new ForumId(deviceIdObj.getString("_id"));
            }

            JsonObject addressObj = ForumServiceHelpers.getForumElementByKey(modbusVirtualFunction, "unit_id");
            nodePortObject.address = addressObj.getValue("value").toString();

            // A metadata id is set only when unit_id is writable and a device is known, so
            // read-only or deviceless ports get none. The bridge key is chosen when the device id
            // prints as bridge_component.
            if ("Rw".equals(addressObj.getString("mode")) && nodePortObject.belongsToDeviceId != null) {
                boolean isBridgeDeviceId = "bridge_component".equals(nodePortObject.belongsToDeviceId.toString());
                nodePortObject.addressMetadataId = isBridgeDeviceId
                        ? "virtual.modbus.bridge.address" : "virtual.modbus.address";
            }
            return Future.succeededFuture(nodeObject);

        } catch (Exception e) {
            // Any exception while reading the function becomes a failed future that carries only
            // its message.
            return Future.failedFuture(e.getMessage());
        }
    }

    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        String nodeId = ForumServiceHelpers.getForumAttributes(modbusFunction).getString("_id");
        String metaDataId = "virtual.modbus.address";
        // Unlike buildNode, this bridge test looks at every virtualize relation, not only the last
        // one.
        if (isBridgeVirtualNode(modbusFunction)) {
            metaDataId = "virtual.modbus.bridge.address";
        }
        Integer address = InternalNodeHandler.validateAddress(newNode, metaDataId);

        // The address is written to unit_id, the same element buildNode reads it from.
        return updateVirtualNode(nodeId, address, "unit_id", options);
    }

    private static boolean isBridgeVirtualNode(JsonObject modbusFunction) {
        // A null function yields no relations, so the result is false.
        return Optional.ofNullable(modbusFunction)
                .map(mf -> ForumServiceHelpers.getForumOutRelationByKey(modbusFunction, "virtualize"))
                .orElse(Collections.emptyList())
                .stream()
                .map(id -> id.getString("_id"))
                .anyMatch("bridge_component"::equals);
    }
}
