/*
 * Maps the Modbus serial master port onto an EDM communication node and writes edits back.
 * buildNode reads the master settings through ModbusSerialService. It then fills a port with a
 * fixed type, network id and device id, the timeout, and the two serial-line flags converted by
 * EdmToForumHelper. updateNode goes the other way. It checks each edited value against the
 * metadata registered under the same three ids that buildNode puts on the port, converts the
 * values back to forum form and writes them in one call.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.serial;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.metadata.MetadataForumService;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialMasterSettings;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class ModbusSerialMasterCommunicationNodeService implements InternalNodeHandler {

    protected final ForumService consumerHelper;
    protected final ModbusSerialService modbusSerialService;

    public ModbusSerialMasterCommunicationNodeService(ForumService consumerHelper) {
        this.consumerHelper = consumerHelper;
        // The serial service wraps the ForumService passed in, and it is the only path this class
        // uses to read or write settings.
        this.modbusSerialService = new ModbusSerialService(consumerHelper);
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
        // Only the function name decides and nodeId is ignored, so every node whose function is
        // ModbusSerialMaster.Function is handled here.
        return "ModbusSerialMaster.Function".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject modbusFunction, EdmOptions options) {
        Future<EdmCommunicationNode> result;
        // An exception thrown while reading the node id or starting the settings read is turned
        // into a failed future that carries only its message, so callers get a Future rather than
        // an exception.
        try {
            final String nodeId = NodeHelper.getNodeIdFromFunction(modbusFunction);
            final ForumId nodeForumId = new ForumId(nodeId);

            // The settings are read with options alone and no node id, so every master node built
            // here shows the same timeout and line flags.
            result = modbusSerialService.getModbusSerialMasterSettings(options).map((modbusSerialMasterSettings) -> {
                final EdmCommunicationNode nodeObject = new EdmCommunicationNode();
                nodeObject.id = nodeForumId;

                final EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
                nodeObject.port = nodePortObject;

                nodePortObject.type = "MODBUS_SL";
                // The network id and the owning device id are fixed values. The slave handler, by
                // contrast, takes its device id from the function.
                nodePortObject.isPartOfNetworkId = new ForumId("modbus:323");
                nodePortObject.belongsToDeviceId = new ForumId("bridge_component");

                nodePortObject.isMaster = true;
                nodePortObject.connectionStatus = "CONNECTED";

                // These metadata ids are the same keys that updateNode passes to
                // MetadataForumService.getMetadata, so the two methods must be changed together.
                nodePortObject.modbusTimeoutMetadataId = "modbus.timeout";
                nodePortObject.modbusIsPolarizedMetadataId = "modbus.isSerialLinePolarized";
                nodePortObject.modbusHasTerminatorResistanceMetadataId = "modbus.terminatorResistance";

                nodePortObject.modbusTimeout = modbusSerialMasterSettings.timeout;
                // linPol and linTermRes hold forum serial-line values. EdmToForumHelper turns each
                // one into its EDM form, and updateNode applies the inverse mapping.
                nodePortObject.modbusIsPolarized = EdmToForumHelper
                        .getEdmModbusSerialLineByForumValue(modbusSerialMasterSettings.linPol);
                nodePortObject.modbusHasTerminatorResistance = EdmToForumHelper
                        .getEdmModbusSerialLineByForumValue(modbusSerialMasterSettings.linTermRes);

                return nodeObject;
            });
        } catch (final Exception e) {
            result = Future.failedFuture(e.getMessage());
        }
        return result;

    }

    /**
     * @param modbusFunction JsonObject of Modbus Function
     * @param newNode        Node to update
     * @param options        edm options
     * @return completed operation if correct node to update, else error
     */
    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        // Only the username and role are carried over to the forum write.
        final ForumOptions forumOptions = new ForumOptions(options.getUsername(), options.getRole());

        // preprocessValue checks each incoming value against the metadata for its key, and its
        // result is cast to the type the settings field expects.
        final Integer timeout = (Integer) EdmMetadataService.preprocessValue("Update Modbus Node Timeout",
                newNode.port.modbusTimeout, MetadataForumService.getMetadata("modbus.timeout"));
        final Boolean isLinePolarized = (Boolean) EdmMetadataService.preprocessValue("Update Modbus Node isSerialLinePolarized",
                newNode.port.modbusIsPolarized, MetadataForumService.getMetadata("modbus.isSerialLinePolarized"));
        final Boolean hasTerminatorResistance = (Boolean) EdmMetadataService
                .preprocessValue("Update Modbus Node hasTerminatorResistance", newNode.port.modbusHasTerminatorResistance,
                        MetadataForumService.getMetadata("modbus.terminatorResistance"));

        // The new settings object holds only these three fields, and all three are written
        // together even if the caller changed just one.
        final ModbusSerialMasterSettings newSettings = new ModbusSerialMasterSettings();
        newSettings.timeout = timeout;
        newSettings.linPol = EdmToForumHelper.getForumModbusSerialLineByEdmValue(isLinePolarized);
        newSettings.linTermRes = EdmToForumHelper.getForumModbusSerialLineByEdmValue(hasTerminatorResistance);

        return modbusSerialService.writeModbusSerialMasterSettings(newSettings, forumOptions);
    }

}
