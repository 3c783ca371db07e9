/*
 * Deploys two ZMQ bridge verticles on the `vertx` field: one with socket id edgeapp_consumer and
 * an extra "edge_application" argument, one with socket id CAPIExtension. The returned future
 * completes once both deployments succeed.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.zmq.bridge.verticle.ZmqBridgeVerticle;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class ZmqDeployment {
	private static final Logger LOGGER = LoggerFactory.getLogger(ZmqDeployment.class);

	private static final String EDGE_APP_SOCKET_ID = "edgeapp_consumer";
	private static final String CAPI_SOCKET_ID = "CAPIExtension";

	/**
	 * Must be set before deploy() runs; this class never assigns it, so a null here makes deploy()
	 * throw.
	 */
	protected Vertx vertx;
	/**
	 * Kept in a field so a subclass can reach it after deployment; the CAPI bridge is held only as
	 * a local.
	 */
	protected ZmqBridgeVerticle edgeAppBridge;

	public Future<Void> deploy() {
		LOGGER.debug("Deploying ZmqBridgeVerticle");

		edgeAppBridge = new ZmqBridgeVerticle(EDGE_APP_SOCKET_ID, "edge_application");
		ZmqBridgeVerticle zmqBridge = new ZmqBridgeVerticle(CAPI_SOCKET_ID);

		// CompositeFuture.all fails as soon as either deployment fails; mapEmpty drops the
		// deployment ids to give a Future<Void>.
		return CompositeFuture.all(vertx.deployVerticle(edgeAppBridge), vertx.deployVerticle(zmqBridge)).mapEmpty();
	}

	public void startupComplete() {
		LOGGER.debug("Deployed ZmqBridgeVerticle");
	}
}
