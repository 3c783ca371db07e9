/*
 * Presents the Modbus TCP client as a master communication node with two timeouts, and writes
 * edited timeouts back. buildNode fills the fixed port fields, then reads the client settings to
 * copy the timeout values and to register metadata for them. generateMetadata stores the two
 * generated metadata ids in static fields shared by every instance, and preprocessMetadata looks
 * up its rules by those ids. Validation therefore depends on the settings having been read at
 * least once. updateNode validates first; if that fails, it reads the settings, registers the
 * metadata and validates again before writing.
 */
package com.se.gxl.edm.web.internal.node.subservices.modbus.tcp;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.metadata.MetadataDatabase;
import com.se.gxl.forum.service.metadata.MetadataForumService;
import com.se.gxl.forum.service.metadata.models.AbstractMetadata;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpClientSettings;
import com.se.gxl.forum.service.modbus.tcp.service.ModbusTcpClientService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;

public class ModbusTcpMasterCommunicationNodeService implements InternalNodeHandler {

    protected final ForumService consumerHelper;

    protected final ModbusTcpClientService modbusTcpClientService;

    /**
     * These ids are null until generateMetadata first runs. Every later settings read overwrites
     * them, and preprocessMetadata reads them, across all instances.
     */
    private static String connectionTimeoutMetadata;
    private static String messageTimeoutMetadata;

    public ModbusTcpMasterCommunicationNodeService(ForumService consumerHelper) {
        super();

        this.consumerHelper = consumerHelper;
        this.modbusTcpClientService = new ModbusTcpClientService(consumerHelper);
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
        // nodeId is ignored, so any ModbusTcpClient.Function node is handled here.
        return "ModbusTcpClient.Function".equals(functionName);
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
        // The network id comes from the client service, not from the function.
        nodePortObject.isPartOfNetworkId = modbusTcpClientService.getNetworkId();
        nodePortObject.belongsToDeviceId = new ForumId(NodeHelper.getDeviceIdFromFunction(modbusFunction));

        nodePortObject.isMaster = true;
        // The status is set to CONNECTED here and is not read from the forum later on.
        nodePortObject.connectionStatus = "CONNECTED";

        // The returned future completes with this same node object once the settings read and the
        // metadata registration finish.
        return extractSettingsFromForum(nodeObject, options);
    }

    private Future<EdmCommunicationNode> extractSettingsFromForum(EdmCommunicationNode nodeObject, EdmOptions options) {
        return modbusTcpClientService.readModbusTcpClientSettings(options)
                .map(settings -> {
                    // A missing timeout becomes 0. The value is cast to Integer, so a value of any
                    // other type throws inside map and fails the future.
                    nodeObject.port.connectionTimeout = settings.getConnectionTimeout()
                            .map(timeout -> (Integer) timeout.value)
                            .orElse(0);
                    nodeObject.port.messageTimeout = settings.getMessageTimeout()
                            .map(timeout -> (Integer) timeout.value)
                            .orElse(0);

                    return settings;
                })
                .map(ModbusTcpMasterCommunicationNodeService::generateMetadata)
                .map(event -> {
                    // These values come from the static fields that generateMetadata set in the
                    // step before.
                    nodeObject.port.connectionTimeoutMetadataId = connectionTimeoutMetadata;
                    nodeObject.port.messageTimeoutMetadataId = messageTimeoutMetadata;

                    return nodeObject;
                });
    }

    /**
     * Updates the communication node
     *
     * @param modbusFunction JsonObject of Modbus Function
     * @param newNode        Node to update
     * @param options        edm options
     * @return future with Void if ok
     */
    @Override
    public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
        // Extract timeouts from forum response if needed
        // If timeouts are found, use it.
        return newNode == null || newNode.port == null ? Future.succeededFuture()
            : preprocessMetadata(newNode)
                .compose(metadataFound -> retrieveMetadataFromForum(options, metadataFound))
                .compose(metadataGenerated -> preprocessMetadata(newNode))
                .compose(metadataFound -> Boolean.TRUE.equals(metadataFound)
                        ? modbusTcpClientService.updateModbusTcpClientSettings(newNode.port.connectionTimeout, newNode.port.messageTimeout, options)
                        : Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code(), "Modbus Tcp timeouts do not match their metadata")));
    }

    // Request metadata if not found in the database
    private Future<Boolean> retrieveMetadataFromForum(EdmOptions options, Boolean metadataFound) {
        // If the metadata already matched, this returns true at once. Otherwise it reads the
        // settings and registers metadata, giving true on success because generateMetadata returns
        // nothing else. updateNode ignores this value and validates again.
        return Boolean.TRUE.equals(metadataFound) ? Future.succeededFuture(true)
                : modbusTcpClientService.readModbusTcpClientSettings(options)
                .map(ModbusTcpMasterCommunicationNodeService::generateMetadata);
    }

    /**
     * Derives a metadata id from each timeout's name, using an empty name when the timeout is
     * absent. It registers a number-enum rule for the connection timeout and an integer range rule
     * for the message timeout, then keeps both ids in the static fields.
     */
    private static Boolean generateMetadata(ModbusTcpClientSettings settings) {
        connectionTimeoutMetadata = EdmMetadataService.generateMetadataId(settings.getConnectionTimeout()
                .map(elem -> elem.name)
                .orElse(""));
        // The connection timeout accepts only the listed enum values. When the timeout is absent,
        // an empty list is registered.
        MetadataDatabase.createNumberEnumMetadata(connectionTimeoutMetadata, 0, AbstractMetadata.Access.RW, AbstractMetadata.Required.NOT_REQUIRED,
                settings.getConnectionTimeout()
                        .map(timeout -> timeout.valuesEnum)
                        .orElse(new ArrayList<>()));

        messageTimeoutMetadata = EdmMetadataService.generateMetadataId(settings.getMessageTimeout()
                .map(elem -> elem.name)
                .orElse(""));
        // Min, max and step each default to 0 when the message timeout is absent, and each is cast
        // to Integer.
        MetadataDatabase.createIntegerMetadata(messageTimeoutMetadata, 0, AbstractMetadata.Access.RW, AbstractMetadata.Required.NOT_REQUIRED,
                settings.getMessageTimeout()
                        .map(timeout -> (Integer) timeout.min)
                        .orElse(0), settings.getMessageTimeout()
                        .map(t -> (Integer) t.max)
                        .orElse(0), settings.getMessageTimeout()
                        .map(t -> (Integer) t.step)
                        .orElse(0));

        // The result is always true, so a future mapped through this method carries true once
        // registration completes.
        return true;
    }

    /**
     * Yields true when each timeout is either not supplied or gets a non-null result from
     * preprocessValue. For example, connectionTimeout null with messageTimeout preprocessed to
     * null gives false, while both supplied values null gives true. It never fails and does not
     * write the preprocessed values back to the node.
     */
    private Future<Boolean> preprocessMetadata(EdmCommunicationNode newNode) {
        final Integer connectionTimeout = (Integer) EdmMetadataService.preprocessValue("Update Modbus Tcp connection timeout",
                newNode.port.connectionTimeout, MetadataForumService.getMetadata(connectionTimeoutMetadata));
        final Integer messageTimeout = (Integer) EdmMetadataService.preprocessValue("Update Modbus Tcp message timeout",
                newNode.port.messageTimeout, MetadataForumService.getMetadata(messageTimeoutMetadata));

        return Future.succeededFuture((newNode.port.connectionTimeout == null || connectionTimeout != null) &&
                (newNode.port.messageTimeout == null || messageTimeout != null));
    }

}
