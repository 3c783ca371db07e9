/*
 * Builds the communication node for the Zigbee coordinator function. The node id and port type
 * come from the function's attributes, the network and owning-device links are fixed ids, and the
 * port is marked master and connected. Only the address needs a remote read: the coordinator
 * identification, fetched through a ZigbeeForumService wrapping the given ForumService. The
 * returned future completes once that lookup settles. Updates are accepted and do nothing.
 */
package com.se.gxl.edm.web.internal.node.subservices.zigbee;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.zigbee.ZigbeeForumService;
import com.se.gxl.forum.service.zigbee.models.identification.ZigbeeCoordinatorIdentification;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class ZigbeeCoordinatorCommunicationNodeService implements ZigbeeCommunicationNodeService {

    /**
     * Kept for subclasses; this class itself only hands it to the Zigbee service.
     */
    protected final ForumService consumerHelper;
    private final ZigbeeForumService zigbeeForumService;

    public ZigbeeCoordinatorCommunicationNodeService(ForumService forumRepository) {
        this.consumerHelper = forumRepository;
        this.zigbeeForumService = new ZigbeeForumService(forumRepository);
    }

    @Override
    public boolean canBuildNode(String nodeId, String functionName) {
        // Only the function name is checked; the node id is ignored.
        return "ZigBee.CoordinatorDevice.Function".equals(functionName);
    }

    @Override
    public Future<EdmCommunicationNode> buildNode(JsonObject function, EdmOptions options) {
        // A promise is used so that exceptions thrown synchronously while assembling the node,
        // such as from option or attribute access, also reach the caller as a failed future
        // through the catch below.
        Promise<EdmCommunicationNode> outputPromise = Promise.promise();

        try {
            // Username and role scope the forum request made for the identification.
            ForumOptions forumOptions = new ForumOptions(options.getUsername(), options.getRole());

            // Build node object
            EdmCommunicationNode nodeObject = new EdmCommunicationNode();

            // -------------- ID -----------------
            String nodeId = NodeHelper.getNodeIdFromFunction(function);
            nodeObject.id = new ForumId(nodeId);

            // Build node port object
            EdmCommunicationNodePort nodePortObject = new EdmCommunicationNodePort();
            nodeObject.port = nodePortObject;
            nodePortObject.connectionStatus = "CONNECTED";

            // -------------- networkId ----------------
            ForumId networkId = new ForumId("zigbee:42c");
            nodePortObject.isPartOfNetworkId = networkId;

            // -------------- type -----------------
            String forumZigbeeType = ForumServiceHelpers.getForumAttributes(function).getString("name");
            // For the coordinator function name this yields ZIGBEE_PRO; an unmapped name leaves
            // the type null.
            nodePortObject.type = ZigbeeCommunicationNodeService.getEdmTypeByFunctionName(forumZigbeeType);

            // -------------- isMaster -------------
            nodePortObject.isMaster = true;

            // -------------- belongsToDeviceId -----------------
            ForumId deviceId = new ForumId("bridge_component");
            nodePortObject.belongsToDeviceId = deviceId;

            // ------------------ Connection Status --------------------------
            nodePortObject.connectionStatus = "CONNECTED";

            // Every port field above is already set when this lookup's callback runs, so the node
            // is complete as soon as the address is filled in.
            Future<ZigbeeCoordinatorIdentification> identificationFuture = zigbeeForumService.getZigbeeCoordinatorIdentification(forumOptions);

            identificationFuture
                .onSuccess(ar -> {
                    ZigbeeCoordinatorIdentification identification = identificationFuture.result();

                    // The IEEE address is written in base 16, so a value of 255 gives "ff". A
                    // missing address leaves the port address null.
                    nodeObject.port.address = identification.ieeeAddress != null ? identification.ieeeAddress.toString(16) : null;

                    outputPromise.complete(nodeObject);                    
                })
                .onFailure(outputPromise::fail);      
        } catch (Exception e) {
            // Exceptions thrown before the lookup starts are reported through the future instead
            // of escaping to the caller.
            outputPromise.fail(e);
        }                

        return outputPromise.future();
    }

    @Override
    public Future<Void> updateNode(JsonObject zigbeeFunction, EdmCommunicationNode newNode, EdmOptions options) {
        // The update always succeeds without touching the function or the new node.
        return Future.succeededFuture();
    }
}
