/*
 * Dispatches reads and updates of communication nodes to protocol-specific handlers. Each call
 * first reads the node's object from the ForumService and takes the "name" value from its forum
 * attributes. It then hands that object to the first registered InternalNodeHandler whose
 * canBuildNode accepts the id and name, and forwards that handler's result or failure to the
 * returned future. When no handler matches, the future fails with a NOT_FOUND EdmException. An
 * invalid forum response is passed to EdmToForumHelper.handleForumError instead. Instances come
 * only from getNodeHandler, which builds the handler list once and gives every handler the same
 * ForumService.
 */
package com.se.gxl.edm.web.internal.node;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.subservices.io.IoCommunicationNodeService;
import com.se.gxl.edm.web.internal.node.subservices.modbus.serial.ModbusSerialMasterCommunicationNodeService;
import com.se.gxl.edm.web.internal.node.subservices.modbus.serial.ModbusSerialSlaveCommunicationNodeService;
import com.se.gxl.edm.web.internal.node.subservices.modbus.tcp.ModbusTcpBridgeSlaveCommunicationNodeService;
import com.se.gxl.edm.web.internal.node.subservices.modbus.tcp.ModbusTcpMasterCommunicationNodeService;
import com.se.gxl.edm.web.internal.node.subservices.modbus.tcp.ModbusTcpSlaveCommunicationNodeService;
import com.se.gxl.edm.web.internal.node.subservices.modbus.virtual.ModbusVirtualDeviceNodeMediator;
import com.se.gxl.edm.web.internal.node.subservices.modbus.virtual.ModbusVirtualSerialNodeService;
import com.se.gxl.edm.web.internal.node.subservices.modbus.virtual.ModbusVirtualTcpServerNodeService;
import com.se.gxl.edm.web.internal.node.subservices.zigbee.ZigbeeCoordinatorCommunicationNodeService;
import com.se.gxl.edm.web.internal.node.subservices.zigbee.ZigbeeDeviceCommunicationNodeService;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;

public class EdmNodes implements NodeHandler {
	private final ForumService consumerHelper;

	/**
	 * Scanned in insertion order and the first match wins, so when two handlers accept the same
	 * name, the earlier one always takes the request.
	 */
	private final List<InternalNodeHandler> handlers;

	/**
	 * Private, so the handler list can only be assembled by getNodeHandler.
	 */
	private EdmNodes(ForumService consumerHelper, List<InternalNodeHandler> handlers) {
		this.consumerHelper = consumerHelper;
		this.handlers = handlers;
	}

	/**
	 * The order of these adds is the dispatch priority used by getNodeById and updateNodeById.
	 */
	public static NodeHandler getNodeHandler(ForumService helper) {
		List<InternalNodeHandler> nodeHandlers = new ArrayList<>();

		nodeHandlers.add(new ZigbeeDeviceCommunicationNodeService(helper));
		nodeHandlers.add(new ZigbeeCoordinatorCommunicationNodeService(helper));
		nodeHandlers.add(new ModbusSerialMasterCommunicationNodeService(helper));
		nodeHandlers.add(new ModbusSerialSlaveCommunicationNodeService(helper));
		nodeHandlers.add(new ModbusTcpBridgeSlaveCommunicationNodeService(helper));
		nodeHandlers.add(new ModbusTcpMasterCommunicationNodeService(helper));
		nodeHandlers.add(new ModbusTcpSlaveCommunicationNodeService(helper));
		nodeHandlers.add(new ModbusVirtualSerialNodeService(helper));
		nodeHandlers.add(new ModbusVirtualTcpServerNodeService(helper));
		nodeHandlers.add(new ModbusVirtualDeviceNodeMediator(helper));
		nodeHandlers.add(new IoCommunicationNodeService(helper));

		return new EdmNodes(helper, nodeHandlers);
	}

	@Override
	public Future<EdmCommunicationNode> getNodeById(String nodeId, EdmOptions options) {
		Promise<EdmCommunicationNode> outputPromise = Promise.promise();

		// Reads with IN_OUT_RELATION, while updateNodeById reads with OUT_RELATION.
		ReadRequest request = new ReadRequest(nodeId, null, Relation.IN_OUT_RELATION, options);

		this.consumerHelper.readObject(request, ar -> {
			if (ForumServiceHelpers.checkIsValidForumResponse(ar)) {
				boolean isHandled = false;
				// A missing "name" gives null here, which every handler then receives as the
				// function name.
				String functionName = ForumServiceHelpers.getForumAttributes(ar.result().getValue()).getString("name");

				for (InternalNodeHandler nodeHandler : this.handlers) {
					if (nodeHandler.canBuildNode(nodeId, functionName)) {
						isHandled = true;
						// The break after the first match means the promise is completed by one
						// handler at most.
						nodeHandler.buildNode(ar.result().getValue(), options).onSuccess(outputPromise::complete)
						.onFailure(outputPromise::fail);
						break;
					}
				}

				if (!isHandled) {
					outputPromise.fail(
							new EdmException(HttpResponseStatus.NOT_FOUND.code(),
									"No handler found to get " + nodeId + " of name " + functionName));
				}
			} else {
				EdmToForumHelper.handleForumError(ar, outputPromise);
			}
		});

		return outputPromise.future();
	}

	@Override
	public Future<Void> updateNodeById(EdmCommunicationNode newNode,EdmOptions options) {
		Promise<Void> outputPromise = Promise.promise();
		// newNode.id must be non-null, because its string form is the id that is read.
		ReadRequest request = new ReadRequest(newNode.id.toString(), null, Relation.OUT_RELATION, options);

		this.consumerHelper.readObject(request, ar -> {
			if (ForumServiceHelpers.checkIsValidForumResponse(ar)) {
				boolean isHandled = false;
				String functionName =	ForumServiceHelpers.getForumAttributes(ar.result().getValue()).getString("name");

				for (InternalNodeHandler nodeHandler : this.handlers) {
					// Uses canBuildNode for updates too, so a node is updated by the same handler
					// that would build it.
					if (nodeHandler.canBuildNode(newNode.id.toString(), functionName)) {
						isHandled = true;
						nodeHandler.updateNode(ar.result().getValue(), newNode, options)
						.onSuccess(outputPromise::complete).onFailure(outputPromise::fail);
						break;
					}
				}

				if (!isHandled) {
					outputPromise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
							"No handler found to update " + newNode.id));
				}
			} else {
				EdmToForumHelper.handleForumError(ar, outputPromise);
			}
		});

		return outputPromise.future();
	}
}
