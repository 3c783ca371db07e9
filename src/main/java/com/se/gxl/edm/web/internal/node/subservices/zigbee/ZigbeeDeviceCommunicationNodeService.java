/*
 * Builds communication nodes for Zigbee end-device functions: Pro, Green Power and Advanced Green
 * Power. Identity, type and owning device come from the function JSON. Two remote reads then run
 * side by side: the Zigbee.Connection submodel for status and link quality, and a per-type
 * identification submodel for the address. Both are joined before the port is filled in.
 * Connection strings are turned into upper-case status and quality values by two mapping helpers,
 * and updates are accepted without doing anything.
 */
package com.se.gxl.edm.web.internal.node.subservices.zigbee;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.zigbee.ZigbeeForumService;
import com.se.gxl.forum.service.zigbee.models.ZigbeeConnection;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class ZigbeeDeviceCommunicationNodeService implements ZigbeeCommunicationNodeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZigbeeDeviceCommunicationNodeService.class);

    protected final ForumService consumerHelper;
    private final ZigbeeForumService zigbeeForumService;

    public ZigbeeDeviceCommunicationNodeService(ForumService consumerHelper) {
        this.consumerHelper = consumerHelper;
        this.zigbeeForumService = new ZigbeeForumService(consumerHelper);
    }

    @Override
    public boolean canBuildNode(String nodeId, String functionName) {
        // The node id is ignored; only these three function names are accepted.
        return "ZigBee.AdvancedGreenPowerDevice.Function".equals(functionName) ||
                "ZigBee.GreenPowerDevice.Function".equals(functionName) ||
                "ZigBee.ProDevice.Function".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject function, EdmOptions options) {
        // Build node object
        EdmCommunicationNode nodeObject = new EdmCommunicationNode();

        // -------------- ID -----------------
        String nodeId = NodeHelper.getNodeIdFromFunction(function);
        ForumId nodeForumId = new ForumId(nodeId);
        nodeObject.id = nodeForumId;

        // Build node port object
        EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
        nodeObject.port = nodePortObject;
        // Provisional value; it is overwritten with the mapped connection status once the
        // connection submodel is read.
        nodePortObject.connectionStatus = "CONNECTED";

        // -------------- networkId ----------------
        ForumId networkId = new ForumId("zigbee:42c");
        nodePortObject.isPartOfNetworkId = networkId;

        // -------------- type -----------------
        String forumZigbeeType = ForumServiceHelpers.getForumAttributes(function).getString("name");
        nodePortObject.type = ZigbeeCommunicationNodeService.getEdmTypeByFunctionName(forumZigbeeType);

        // -------------- isMaster -------------
        nodePortObject.isMaster = false;

        // -------------- belongsToDeviceId -----------------
        String deviceIdFromFunction = NodeHelper.getDeviceIdFromFunction(function);
        // A function with no has_function relation gets no owning-device link.
        nodePortObject.belongsToDeviceId = deviceIdFromFunction != null ? new ForumId(deviceIdFromFunction) : null;

        // ------------------ Connection Status --------------------------
        // Retrieve connection status and signal strength information from 'ZigBee.Connection' submodel
        ForumId networkInfoId = nodeForumId.cloneWithNewShortId(IoTModelShortIds.ZIG_BEE_CONNECTION.getShortId());
        Future<ZigbeeConnection> connectionFuture = zigbeeForumService.getZigbeeConnection(networkInfoId, options);

        // --------------- Address --------------------------
        String nodeDeviceInfoShortId = getZigbeeNodeDeviceInfoShortId(forumZigbeeType);
        Future<Optional<String>> addressF; 
        
        // A type with no identification submodel skips the lookup and resolves to an empty
        // address, so the join below always has two futures.
        if (nodeDeviceInfoShortId != null) {
            ForumId nodeInfoShortId = nodeForumId.cloneWithNewShortId(nodeDeviceInfoShortId);

            addressF = zigbeeForumService.handleNodeDeviceIdentification(nodeInfoShortId, forumZigbeeType, options);
        } else {
            addressF = Future.succeededFuture(Optional.empty());
        }
        
        // join waits for both futures to settle and fails if either failed, so a failed address
        // lookup also fails the node build.
        return CompositeFuture.join(addressF, connectionFuture).map(joined -> {
            // Reading the results directly is valid because map runs only when both futures
            // succeeded.
            ZigbeeConnection connection = connectionFuture.result();

            // ------------------ Address ----------------------------
            nodePortObject.address = addressF.result().orElse(null);
            
            // ------------------ Signal Quality --------------------------
            nodePortObject.signalQuality = buildSignalQuality(connection);
            
            // ------------------ __Connection Status ----------------------
            nodePortObject.connectionStatus = buildConnectionStatus(connection);
            
            // ------------------ Signal Quality --------------------------
            if (!"Bad".equals(connection.lqiLink.quality)) {
                // Each link metric is copied only when its quality is not "Bad"; a Bad reading
                // leaves that port field unset.
                nodePortObject.zigbeeLqi = connection.lqiLink.value;
            }
            
            // The same rule applies to RSSI and to the packet error rate below.
            if (!"Bad".equals(connection.rssiLink.quality)) {
                nodePortObject.zigbeeRssi = connection.rssiLink.value;
            }
            
            if (!"Bad".equals(connection.perLink.quality)) {
                nodePortObject.zigbeePacketErrorRate = connection.perLink.value;
            }
            
            return nodeObject;  
        });
    }

    /**
     * Connecting becomes JOINING, Connected CONNECTED, Removing REMOVING and NotConnected
     * NOT_CONNECTED. A null status yields null, and an unknown status yields null and logs a
     * warning.
     */
    private String buildConnectionStatus(ZigbeeConnection connection) {
        String connectionStatus = null;

        if (connection.status != null) {
            switch (connection.status) {
                case "Connecting":
                    connectionStatus = "JOINING";
                    break;

                case "Connected":
                    connectionStatus = "CONNECTED";
                    break;

                case "Removing":
                    connectionStatus = "REMOVING";
                    break;

                case "NotConnected":
                    connectionStatus = "NOT_CONNECTED";
                    break;

                default:
                    LOGGER.warn("buildNode - Unknown type for connection.status: {0}", connection.status);
                    break;
                
            }
        }

        return connectionStatus;
    }

    /**
     * Same pattern for the quality level: Excellent, Good, Fair and Weak become upper case, and a
     * null or unrecognised level gives null.
     */
    private String buildSignalQuality(ZigbeeConnection connection) {
        String signalQuality = null;
        
        if (connection.qualityLevel != null) {
            switch (connection.qualityLevel) {
                case "Excellent":
                    signalQuality = "EXCELLENT";
                    break;
    
                case "Good":
                    signalQuality = "GOOD";
                    break;
    
                case "Fair":
                    signalQuality = "FAIR";
                    break;
    
                case "Weak":
                    signalQuality = "WEAK";
                    break;
    
                default:
                    LOGGER.warn("buildNode - Unknown type for connection.qualityLevel: {0}", connection.qualityLevel);
                    break;
            }
        }
        
        return signalQuality;
    }
    
    /**
     * Returns the short id of the identification submodel that holds the device address. It
     * returns null when the type is null or is none of the three device functions, which makes
     * buildNode skip the address lookup.
     */
    private String getZigbeeNodeDeviceInfoShortId(String nodeType) {
        String zigbeeIdShortId = null;

        if (nodeType == null) {
            return null;
        }

        // Map the device function type to its identification submodel
        if (IoTModelShortIds.ZIG_BEE_PRO_DEVICE_FUNCTION.getIotName().equals(nodeType)) {
            zigbeeIdShortId = IoTModelShortIds.ZIG_BEE_PRO_DEVICE_IDENTIFICATION.getShortId();
        } else if (IoTModelShortIds.ZIG_BEE_GREEN_POWER_DEVICE_FUNCTION.getIotName().equals(nodeType)) {
            zigbeeIdShortId = IoTModelShortIds.ZIG_BEE_GREEN_POWER_DEVICE_IDENTIFICATION.getShortId();
        } else if (IoTModelShortIds.ZIG_BEE_ADVANCED_GREEN_POWER_DEVICE_FUNCTION.getIotName().equals(nodeType)) {
            zigbeeIdShortId = IoTModelShortIds.ZIG_BEE_ADVANCED_GREEN_POWER_DEVICE_IDENTIFICATION.getShortId();
        } else { // Other types -> ignore
            LOGGER.debug("getZigbeeNodeDeviceInfoShortId - Unknown type for nodeType: {0}", nodeType);
        }

        return zigbeeIdShortId;
    }

    @Override
    public Future<Void> updateNode(JsonObject zigbeeFunction, EdmCommunicationNode newNode, EdmOptions options) {
        // Device nodes are not updated here; the update succeeds immediately and changes nothing.
        return Future.succeededFuture();
    }
}
