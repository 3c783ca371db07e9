package com.se.gxl.edm.web.internal.node.subservices;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.forum.service.metadata.MetadataForumService;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

/**
 * Per-protocol builder and updater used by EdmNodes; canBuildNode must be cheap since it is tried
 * for every request.
 */
public interface InternalNodeHandler {
	/**
	 * Text form of a null address sent by clients, treated like an absent address.
	 */
	String NULL_STRING = "null";

	boolean canBuildNode(String nodeId, String functionName);

	Future<EdmCommunicationNode> buildNode(JsonObject function, EdmOptions edmOptions);

	Future<Void> updateNode(JsonObject function, EdmCommunicationNode newNode, EdmOptions edmOptions);

	/**
	 * Reads the port address of the new node (a missing address or NULL_STRING gives null)
	 * and preprocesses it with the given FORUM metadata.
	 *
	 * @param newNode node received in the update request
	 * @param metadata id of the metadata used to preprocess the address
	 * @return the preprocessed address
	 */
	static Integer validateAddress(EdmCommunicationNode newNode, String metadata) {
		// A non-numeric address other than "null" makes Integer.valueOf throw
		// NumberFormatException out of this method.
		Integer address = Optional.ofNullable(newNode).map(commNode -> commNode.port).map(port -> port.address)
				.filter(portAddress -> !NULL_STRING.equals(portAddress)).map(Integer::valueOf).orElse(null);
		return (Integer) EdmMetadataService.preprocessValue(address, MetadataForumService.getMetadata(metadata), false);
	}

}
