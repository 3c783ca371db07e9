/*
 * Adapts ZmqDeployment to the Deployable contract. It takes the Vertx instance from the shared
 * DeploymentCollection and runs the inherited two-verticle deployment. Only once both verticles
 * are up does it register the edge-app bridge under ZmqBridgeVerticle.class, for deployables that
 * list that class as required.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.zmq.bridge.verticle.ZmqBridgeVerticle;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ZmqDeploymentFactory extends ZmqDeployment implements Deployable {

	@Override
	public Future<Void> deploy(DeploymentCollection dc) {
		// Vertx must already be in the collection, as getRequiredDependencies declares; otherwise
		// this is null and deploy() throws.
		vertx = dc.getDeployedObject(Vertx.class);
		// If either deployment fails, compose skips the registration and the returned future fails
		// with the same cause.
		return deploy().compose(done -> {
			dc.addDeployedObject(edgeAppBridge, ZmqBridgeVerticle.class);
			return Future.succeededFuture();
		});
	}

	@Override
	public Set<Class> getRequiredDependencies() {
		return new HashSet<>(Arrays.asList(Vertx.class));
	}

	@Override
	public Set<Class> getProvidedDependencies() {
		return new HashSet<>(Arrays.asList(ZmqBridgeVerticle.class));
	}

	@Override
	public void shutDown() {
		// Nothing to do here
	}

	@Override
	public void startupComplete() {
		super.startupComplete();
	}
}
