/*
 * Asynchronous read and update of communication nodes by id, implemented by dispatching to
 * protocol-specific handlers.
 */
package com.se.gxl.edm.web.internal.node;

import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;

import io.vertx.core.Future;

public interface NodeHandler {
	Future<EdmCommunicationNode> getNodeById(String nodeId, EdmOptions edmOptions);

	Future<Void> updateNodeById(EdmCommunicationNode newNode, EdmOptions edmOptions);

}
