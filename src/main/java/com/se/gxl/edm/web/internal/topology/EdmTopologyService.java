/*
 * Fetches topologies by posting through the topology forum service and hands the JSON result back
 * as a future. Instances come only from create, which builds the forum service from the given
 * ForumService.
 */
package com.se.gxl.edm.web.internal.topology;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.topology.TopologyForumService;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class EdmTopologyService {
  private final TopologyForumService topologyForumService;


  private EdmTopologyService(ForumService consumerHelper) {
    this.topologyForumService = TopologyForumService.create(consumerHelper);
  }

  public static EdmTopologyService create(ForumService consumerHelper) {
    return new EdmTopologyService(consumerHelper);
  }

  public Future<JsonObject> getTopologies(EdmOptions options) {
    Promise<JsonObject> promise = Promise.promise();
    this.topologyForumService
      .postTopologies(options)
      .onSuccess(promise::complete)
      .onFailure(error -> promise.fail(EdmException.fromForumException(error)));
    return promise.future();
  }
}
