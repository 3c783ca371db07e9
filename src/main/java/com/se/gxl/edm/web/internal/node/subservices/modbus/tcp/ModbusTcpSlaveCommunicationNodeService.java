/*
 * Presents the Modbus TCP server as a slave communication node whose address is read from and
 * written to the forum. buildNode fills the fixed port fields, follows the function's first
 * has_settings relation to the server settings and turns them into the port address through
 * ModbusTcpUtils. updateNode parses an edited address string back into an IP, a port and a unit
 * id, and sends those to the server service for the node.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.tcp;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpServerService;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class ModbusTcpSlaveCommunicationNodeService implements InternalNodeHandler {

    protected final ForumService consumerHelper;
    protected final ModbusTcpServerService modbusTcpServerService;

    public ModbusTcpSlaveCommunicationNodeService(ForumService consumerHelper) {
        this.consumerHelper = consumerHelper;
        // The server service is created from the ForumService passed in and supplies the network
        // id, the settings read and the settings update.
        this.modbusTcpServerService = new ModbusTcpServerService(consumerHelper);
    }

    /**
     * Checks whether this class can build a node for the given Modbus function
     *
     * @param nodeId       Forum node id given
     * @param functionName Forum function name given
     * @return true if the node can be handled by this class
     */
    @Override
    public boolean canBuildNode(String nodeId, String functionName) {
        // This matches every ModbusTcpServer.Function node, including modbus:346, which
        // ModbusTcpBridgeSlaveCommunicationNodeService also accepts.
        return "ModbusTcpServer.Function".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject modbusFunction, EdmOptions options) {
        final String nodeId = NodeHelper.getNodeIdFromFunction(modbusFunction);
        final ForumId nodeForumId = new ForumId(nodeId);

        final EdmCommunicationNode nodeObject = new EdmCommunicationNode();
        nodeObject.id = nodeForumId;

        nodeObject.port = new EdmCommunicationNodePort();
        nodeObject.port.type = "MODBUS_TCP";
        nodeObject.port.isPartOfNetworkId = modbusTcpServerService.getNetworkId();
        // The owning device id is taken from the function itself.
        nodeObject.port.belongsToDeviceId = new ForumId(NodeHelper.getDeviceIdFromFunction(modbusFunction));

        nodeObject.port.isMaster = false;
        // The status is fixed here and not read from the forum.
        nodeObject.port.connectionStatus = "CONNECTED";

        // If there is no has_settings relation, the result is a failed future and no settings are
        // read.
        return ForumServiceHelpers.getForumOutRelationByKey(modbusFunction, "has_settings").stream()
                .findFirst()
                .map(settings -> settings.getValue("_id"))
                .map(settingsId -> extractAddressFromForum(nodeObject, settingsId, options))
                .orElse(Future.failedFuture("Cannot extract modbus tcp server service settings id"));
    }

    /**
     * The settings id arrives as an untyped JSON value and is turned into a ForumId through its
     * string form.
     */
    private Future<EdmCommunicationNode> extractAddressFromForum(EdmCommunicationNode nodeObject, Object settingsId, EdmOptions options) {
        return modbusTcpServerService.readModbusTcpServerSettings(new ForumId(settingsId.toString()), options)
                .map(settings -> {
                    nodeObject.port.address = ModbusTcpUtils.formatTcpAddress(settings);
                    // The metadata id is derived from the settings name, not from the node id.
                    nodeObject.port.addressMetadataId = EdmMetadataService.generateMetadataId(settings.getName());

                    return nodeObject;
                });
    }

    /**
     * @param modbusFunction JsonObject of Modbus Function
     * @param newNode        Node to update
     * @param options        edm options
     * @return completed operation if correct node to update, else error
     */
    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        // A missing node, port or address ends in success with no write. A failure from
        // parseModbusTcpAddress passes through as the failed result, and the update is made only
        // after parsing succeeds.
        return newNode == null || newNode.port == null || newNode.port.address == null ? Future.succeededFuture() :
                ModbusTcpUtils.parseModbusTcpAddress(newNode.port.address)
                        .compose(address ->
                                modbusTcpServerService.updateDeviceSettings(NodeHelper.getNodeIdFromFunction(modbusFunction),
                                        address.getIpAddress().getHostAddress(), address.getPort(), address.getUnitId(), options));
    }

}
