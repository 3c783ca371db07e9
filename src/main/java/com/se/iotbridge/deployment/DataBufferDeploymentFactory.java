/*
 * Reads Vert.x, the Redis database, the health states and the topology manager from the
 * DeploymentCollection, runs the data buffer deployment, and adds the built storage under
 * AbstractTimeSeriesStorage once its verticle is deployed. The CSV export and custom device model
 * factories list that class as a requirement and read this object.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.topology.TopologyManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link Deployable} implementation for deploying the AbstractTimeSeriesStorage and
 * it's dependencies.
 */
public class DataBufferDeploymentFactory extends DataBufferDeployment implements Deployable {

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public Future<Void> deploy(DeploymentCollection dc) {
		this.vertx = dc.getDeployedObject(Vertx.class);
		this.redisClient = dc.getDeployedObject(RedisDatabase.class);
		this.healthStates = dc.getDeployedObject(HealthStates.class);
		this.topologyManager = dc.getDeployedObject(TopologyManager.class);
		// If instantiation or the verticle deployment fails, compose skips the registration and
		// the failure is returned.
		return deploy().compose(done -> {
			dc.addDeployedObject(this.dataBuffer, AbstractTimeSeriesStorage.class);
			return Future.succeededFuture();
		});
	}

	public Set<Class> getRequiredDependencies() {
		return new HashSet<>(Arrays.asList(Vertx.class, RedisDatabase.class, HealthStates.class, TopologyManager.class));
	}

	public Set<Class> getProvidedDependencies() {
		return new HashSet<>(Arrays.asList(AbstractTimeSeriesStorage.class));
	}

	@Override
	public void startupComplete() {
		super.startupComplete();
	}

	@Override
	public void shutDown() {

	}

}
