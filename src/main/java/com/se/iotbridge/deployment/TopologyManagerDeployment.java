/*
 * Creates the topology manager from the transport and a topology cache manager from Vert.x, then
 * deploys only the cache manager as a worker verticle. The returned future completes with that
 * deployment, and both fields are set before it starts.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.forum.ForumVerticle;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.TopologyCacheManagerImpl;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.TopologyManagerImpl;
import com.se.iotbridge.transport.Transport;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class TopologyManagerDeployment {

    private static final Logger LOGGER = LoggerFactory.getLogger(TopologyManagerDeployment.class);
    protected Vertx vertx;
    protected Transport transport;

    protected TopologyManager topologyManager;
    protected TopologyCacheManager topologyCacheManager;

    public Future<Void> deploy() {
        LOGGER.debug("Deploying TopologyManager");

        topologyManager = new TopologyManagerImpl(transport);
        topologyCacheManager = new TopologyCacheManagerImpl(vertx);
        // Topology cache manager runs as a worker verticle
        DeploymentOptions options = new DeploymentOptions();
        options.setWorker(true);
        // Worker mode runs the verticle's handlers on the worker pool instead of an event loop, so
        // blocking there does not stall event loops; the cast requires the cache manager to be a
        // ForumVerticle.
        return vertx.deployVerticle((ForumVerticle) topologyCacheManager, options).mapEmpty();
    }

    public void startupComplete() {
        LOGGER.debug("Deployed TopologyManager");
    }
}
