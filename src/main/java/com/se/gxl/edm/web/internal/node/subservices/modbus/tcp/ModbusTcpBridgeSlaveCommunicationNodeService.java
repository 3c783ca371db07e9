package com.se.gxl.edm.web.internal.node.subservices.modbus.tcp;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpServerService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

/**
 * Handles only the server function on node "modbus:346"; the general TCP slave handler also
 * matches this function name, so whatever picks the handler must check this one first.
 */
public class ModbusTcpBridgeSlaveCommunicationNodeService implements InternalNodeHandler {

    protected final ModbusTcpServerService modbusTcpServerService;

    public ModbusTcpBridgeSlaveCommunicationNodeService(ForumService consumerHelper) {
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
        return "ModbusTcpServer.Function".equals(functionName) && "modbus:346".equals(nodeId);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject modbusFunction, EdmOptions options) {
        final String nodeId = NodeHelper.getNodeIdFromFunction(modbusFunction);
        final ForumId nodeForumId = new ForumId(nodeId);

        final EdmCommunicationNode nodeObject = new EdmCommunicationNode();
        nodeObject.id = nodeForumId;

        final EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
        nodeObject.port = nodePortObject;

        nodePortObject.type = "MODBUS_TCP";
        nodePortObject.isPartOfNetworkId = modbusTcpServerService.getNetworkId();
        nodePortObject.belongsToDeviceId = new ForumId("bridge_component");

        nodePortObject.isMaster = false;
        nodePortObject.connectionStatus = "CONNECTED";

        // Everything here is fixed or local, so the future is already completed and no forum call
        // is made.
        return Future.succeededFuture(nodeObject);
    }

    /**
     * @param modbusFunction JsonObject of Modbus Function
     * @param newNode        Node to update
     * @param options        edm options
     * @return always a failed future, updating is not implemented
     */
    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_IMPLEMENTED.code(), "This method is not implemented yet."));
    }

}
