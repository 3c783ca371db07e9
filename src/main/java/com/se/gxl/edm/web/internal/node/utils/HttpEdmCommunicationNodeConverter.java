/*
 * Converts communication nodes between the internal model and the HTTP JSON form. GET_ONE
 * serialises a node and its port, nesting the Modbus serial line, Modbus TCP and Zigbee fields in
 * sub-objects and attaching link and metadata ids through EdmJsonObject helpers. A port or
 * sub-object that ends up empty is emitted as null. UPDATE_ONE reads the writable port fields from
 * a request body into a fresh node: rank, address, network link, and the Modbus serial-line and
 * TCP settings.
 */
package com.se.gxl.edm.web.internal.node.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;

import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.Objects;

public class HttpEdmCommunicationNodeConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpEdmCommunicationNodeConverter.class);

    /**
     * No instances; all conversion is static.
     */
    private HttpEdmCommunicationNodeConverter() {
    }

    public static class GET_ONE {

        private GET_ONE() {
        }
        
        /**
         * The node id is written as its string form, or null when absent; the port goes through
         * portToJson, which may return null.
         */
        public static EdmJsonObject nodeToJson(EdmCommunicationNode node) {
            EdmJsonObject output = new EdmJsonObject();

            output.put("_timeToLive", node.timeToLive);
            output.put("_linksTimeToLive", node.linksTimeToLive);
            output.put("_id", node.id == null ? null : node.id.toString());
            output.put("port", portToJson(node.port));

            return output;
        }

        private static EdmJsonObject portToJson(EdmCommunicationNodePort port) {
            if (port == null) {
                return null;
            }

            EdmJsonObject output = new EdmJsonObject();

            output.put("type", port.type);
            output.put("name", port.name);
            output.put("rank", port.rank);
            output.put("isMaster", port.isMaster);
            output.put("connectionStatus", port.connectionStatus);
            output.put("signalQuality", port.signalQuality);
            output.put("address", port.address);
            output.put("quality", port.quality);

            // ---------------------------- LINKS -----------------------------
            output.addLinkId("belongsToDevice", port.belongsToDeviceId);
            output.addLinkId("isPartOfNetwork", port.isPartOfNetworkId);
            output.addLinkId("transmits", port.transmitsId);
            output.addLinkId("derives", port.derivesId);

            // ---------------------------- META -----------------------------
            output.addMetadataId("rank", port.rankMetadataId);
            output.addMetadataId("address", port.addressMetadataId);

            // ------------------------ INTERFACES ---------------------------
            output.put("modbusSerialLine", modbusSerialLineToJson(port));
            output.put("modbusTcp", modbusTcpToJson(port));
            output.put("zigbee", zigbeeToJson(port));

            // When isEmpty reports no entries, null is returned instead of an empty object; the
            // interface helpers below follow the same rule.
            return output.isEmpty() ? null : output;
        }

        /**
         * Modbus TCP timeouts and their metadata ids, under the same key names UPDATE_ONE reads
         * back.
         */
        private static EdmJsonObject modbusTcpToJson(EdmCommunicationNodePort port) {
            EdmJsonObject output = new EdmJsonObject();

            output.put("connectionTimeout", port.connectionTimeout);
            output.put("messageTimeout", port.messageTimeout);
            
            output.addMetadataId("connectionTimeout", port.connectionTimeoutMetadataId);
            output.addMetadataId("messageTimeout", port.messageTimeoutMetadataId);

            return output.isEmpty() ? null : output;
        }

        /**
         * The JSON names differ from the model names here, for example modbusIsPolarized is
         * emitted as isSerialLinePolarized, matching the keys UPDATE_ONE reads.
         */
        private static EdmJsonObject modbusSerialLineToJson(EdmCommunicationNodePort port) {
            EdmJsonObject output = new EdmJsonObject();

            output.put("timeout", port.modbusTimeout);
            output.put("isSerialLinePolarized", port.modbusIsPolarized);
            output.put("hasTerminatorResistance", port.modbusHasTerminatorResistance);

            output.addMetadataId("timeout", port.modbusTimeoutMetadataId);
            output.addMetadataId("isSerialLinePolarized", port.modbusIsPolarizedMetadataId);
            output.addMetadataId("hasTerminatorResistance", port.modbusHasTerminatorResistanceMetadataId);

            return output.isEmpty() ? null : output;
        }

        /**
         * Only the three link metrics go here; the device builder leaves each unset when its
         * quality is Bad.
         */
        private static EdmJsonObject zigbeeToJson(EdmCommunicationNodePort port) {
            EdmJsonObject output = new EdmJsonObject();

            output.put("lqi", port.zigbeeLqi);
            output.put("rssi", port.zigbeeRssi);
            output.put("packetErrorRate", port.zigbeePacketErrorRate);

            return output.isEmpty() ? null : output;
        }
    }

    public static class UPDATE_ONE {
        /**
         * Key of the serial-line sub-object, shared by the three serial-line reads.
         */
        private static final String MODBUS_SERIAL_LINE = "modbusSerialLine";

        private UPDATE_ONE() {
        }

        /**
         * Every value is read from under the port key and the rest of the body is ignored. The
         * returned node has no id.
         */
        public static EdmCommunicationNode readCommunicationNodeFromHttp(JsonObject requestBody) {
            EdmCommunicationNode output = new EdmCommunicationNode();
            EdmCommunicationNodePort port = new EdmCommunicationNodePort();
            output.port = port;

            port.rank = EdmJsonObject.getDeepInteger(requestBody, Arrays.asList("port", "rank"));
            // An absent address stays a null reference, so callers can tell a missing address by a
            // null check.
            port.address = Objects.toString(EdmJsonObject.getDeepObject(requestBody, Arrays.asList("port", "address")), null);

            // Presence is recorded apart from the id, so a link sent without an _id can be told
            // apart from no link at all.
            port.hasFieldIsPartOfNetworkId = EdmJsonObject.doesFieldExist(requestBody,Arrays.asList("port", "_links", "isPartOfNetwork"));
            port.isPartOfNetworkId = EdmJsonObject.getDeepForumId(requestBody,Arrays.asList("port", "_links", "isPartOfNetwork", "_id"));

            port.modbusTimeout = EdmJsonObject.getDeepInteger(requestBody,Arrays.asList("port", MODBUS_SERIAL_LINE, "timeout"));
            port.modbusIsPolarized = EdmJsonObject.getDeepBoolean(requestBody, Arrays.asList("port", MODBUS_SERIAL_LINE, "isSerialLinePolarized"));
            port.modbusHasTerminatorResistance = EdmJsonObject.getDeepBoolean(requestBody, Arrays.asList("port", MODBUS_SERIAL_LINE, "hasTerminatorResistance"));

            // If the value is a JSON decimal such as 30.7, the integer read throws
            // ClassCastException and the fallback truncates it to 30 with intValue.
            try {
                port.connectionTimeout = EdmJsonObject.getDeepInteger(requestBody, Arrays.asList("port", "modbusTcp", "connectionTimeout"));
            } catch (ClassCastException e) {
                LOGGER.debug("Connection timeout is not an integer, trying to convert to double", e);
                // Connection timeout may arrive as a double instead of an integer
                Double tmp = (Double)EdmJsonObject.getDeepObject(requestBody, Arrays.asList("port", "modbusTcp", "connectionTimeout"));
                port.connectionTimeout = tmp.intValue();
            }
            
            // Unlike connectionTimeout, messageTimeout is read only as an integer.
            port.messageTimeout = EdmJsonObject.getDeepInteger(requestBody, Arrays.asList("port", "modbusTcp", "messageTimeout"));

            return output;
        }
    }
}
