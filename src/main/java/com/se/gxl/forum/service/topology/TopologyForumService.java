/*
 * Invokes the forum topology information service and hands back only the JSON service return from
 * its response. postTopologies sends a ServiceRequest with no input payload and maps the
 * ResponseWithServiceReturn to its service return. It then relays success or failure into a
 * promise whose future the caller receives.
 */
package com.se.gxl.forum.service.topology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class TopologyForumService extends GenericForumService {
	/**
	 * Service id sent in every topology request; being public, it is visible outside this class.
	 */
	public static final String FORUM_BRIDGE_TOPOLOGY_ID = "topology:Information";
	private static final Logger LOG = LoggerFactory.getLogger(TopologyForumService.class);

	/**
	 * Private; callers obtain instances through create.
	 */
	private TopologyForumService(final ForumService consumerHelper) {
		super(consumerHelper);
	}

	public static TopologyForumService create(final ForumService consumerHelper) {
		return new TopologyForumService(consumerHelper);
	}

	public Future<JsonObject> postTopologies(final ForumOptions options) {
		// The promise is completed from the chained future, so a repository failure reaches the
		// caller unchanged.
		final Promise<JsonObject> promise = Promise.promise();
		LOG.debug("Post topologies service and return response.");
		// Null input: the topology service is invoked without parameters.
		final ServiceRequest serviceRequest = new ServiceRequest(FORUM_BRIDGE_TOPOLOGY_ID, null, options);
		forumRepository.invokeService(serviceRequest)
				.map(ResponseWithServiceReturn::getServiceReturn)
				.onSuccess(promise::complete)
				.onFailure(promise::fail);
		return promise.future();
	}
}
