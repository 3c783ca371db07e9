/*
 * Presents a Modbus serial slave as an EDM communication node and lets its slave address be
 * changed. buildNode fills the fixed port fields at once. It then starts reads of the slave
 * settings and the connection state for the node, and joins them to set the address and the
 * status. updateNode finds the node's settings object through its has_settings relation and writes
 * a validated slave id there.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.serial;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.modbus.serial.ModbusSerialService;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialConnection;
import com.se.gxl.forum.service.modbus.serial.models.ModbusSerialSlaveSettings;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.List;

public class ModbusSerialSlaveCommunicationNodeService implements InternalNodeHandler {

    private final ModbusSerialService modbusSerialService;

    public ModbusSerialSlaveCommunicationNodeService(ForumService consumerHelper) {
        this.modbusSerialService = new ModbusSerialService(consumerHelper);
    }

    @Override
    public boolean canBuildNode(String nodeId, String functionName) {
        // Selection is by function name only, and nodeId is not consulted.
        return "ModbusSerialSlave.Function".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject modbusFunction, EdmOptions options) {
        Future<EdmCommunicationNode> result;
        try {
            EdmCommunicationNode nodeObject = new EdmCommunicationNode();
            // These ForumOptions are used only by the two reads below.
            final ForumOptions forumOptions = new ForumOptions(options.getUsername(), options.getRole());

            final String nodeId = NodeHelper.getNodeIdFromFunction(modbusFunction);
            final ForumId nodeForumId = new ForumId(nodeId);
            nodeObject.id = nodeForumId;

            final EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
            nodeObject.port = nodePortObject;

            nodePortObject.type = "MODBUS_SL";
            nodePortObject.isPartOfNetworkId = new ForumId("modbus:323");
            // Unlike the master, the device id comes from the function, so each slave port points
            // at its own device.
            nodePortObject.belongsToDeviceId = new ForumId(NodeHelper.getDeviceIdFromFunction(modbusFunction));
            nodePortObject.isMaster = false;

            // Both requests are started before either one completes.
            final Future<ModbusSerialSlaveSettings> slaveSettingsFuture = modbusSerialService
                    .readModbusSerialSlaveSettings(nodeForumId, forumOptions);
            final Future<ModbusSerialConnection> connectionFuture = modbusSerialService
                    .getModbusSerialConnection(nodeForumId, forumOptions);
            // join waits for both futures to complete. If either fails, the result fails and the
            // mapper does not run, so result() below is read only after both succeed.
            result = CompositeFuture.join(slaveSettingsFuture, connectionFuture).map((joined) -> {
                final ModbusSerialSlaveSettings slaveSettings = slaveSettingsFuture.result();
                final ModbusSerialConnection connection = connectionFuture.result();

                // A missing slaveId gives a null address rather than the string "null". For
                // example, slaveId 12 gives "12".
                nodePortObject.address = slaveSettings.slaveId != null ? slaveSettings.slaveId.toString() : null;
                // "Connected" maps to CONNECTED and "Removing" maps to REMOVING. Any other value,
                // null included, maps to NOT_CONNECTED.
                if ("Connected".equals(connection.connectionStatus)) {
                    nodePortObject.connectionStatus = "CONNECTED";
                } else if ("Removing".equals(connection.connectionStatus)) {
                    nodePortObject.connectionStatus = "REMOVING";
                } else {
                    nodePortObject.connectionStatus = "NOT_CONNECTED";
                }

                return nodeObject;
            });
        } catch (final Exception e) {
            result = Future.failedFuture(e.getMessage());
        }
        return result;
    }

    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        // Update slave ID, settings id found from function
        final List<JsonObject> settingsIds = ForumServiceHelpers.getForumOutRelationByKey(modbusFunction, "has_settings");
        // Only the first has_settings relation is used. If there is none, the id falls back to
        // "unknown" and the update is still sent to that id.
        final ForumId settingsId = settingsIds.stream().map(id -> new ForumId(id.getString("_id"))).findFirst()
                .orElseGet(() -> new ForumId("unknown"));
        // When validateAddress returns null, no write is made and the method returns a failed
        // future below.
        final Integer slaveId = InternalNodeHandler.validateAddress(newNode, "modbus.serial.slaveId");
        final Future<Void> result;
        if (slaveId != null) {
            final JsonObject elements = new JsonObject();
            // The payload nests the value, so slaveId 7 becomes {"slave_id":{"value":7}}.
            elements.put("slave_id", new JsonObject().put("value", slaveId));
            result = modbusSerialService.updateSlaveSettings(settingsId, elements, options);
        } else {
            result = Future.failedFuture("Update node - slaveId is null.");
        }
        return result;
    }

}
