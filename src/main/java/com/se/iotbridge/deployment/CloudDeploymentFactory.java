/*
 * Connects the cloud deployment to the DeploymentCollection: deploy copies its six required
 * objects from the collection into the inherited fields, runs the base deploy, and adds the
 * created CloudManager to the collection once the verticle is up. The required and provided sets
 * name exactly the objects deploy reads and the one it adds.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.eventing.EventingManager;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.topology.TopologyManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link Deployable} implementation for deploying the CloudManager and its
 * dependencies.
 */
public class CloudDeploymentFactory extends CloudDeployment implements Deployable {

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public Future<Void> deploy(DeploymentCollection dc) {
		this.vertx = dc.getDeployedObject(Vertx.class);
		this.publisherManager = dc.getDeployedObject(PublisherManager.class);
		this.samplerManager = dc.getDeployedObject(SamplerManager.class);
		this.topologyManager = dc.getDeployedObject(TopologyManager.class);
		this.eventingManager = dc.getDeployedObject(EventingManager.class);
		this.mqttMessageSender = dc.getDeployedObject(MqttMessageSender.class);
		
		// Registration waits on the verticle deployment; on failure compose skips it and returns
		// the failed future, so no CloudManager is added for a verticle that did not start.
		return deploy().compose(done -> {
			dc.addDeployedObject(this.cloudManager, CloudManager.class);
			return Future.succeededFuture();
		});
	}

	public Set<Class> getRequiredDependencies() {
		return new HashSet<>(Arrays.asList(Vertx.class, PublisherManager.class, SamplerManager.class, TopologyManager.class,
				EventingManager.class, MqttMessageSender.class));
	}

	public Set<Class> getProvidedDependencies() {
		return new HashSet<>(Arrays.asList(CloudManager.class));
	}

	@Override
	public void startupComplete() {
		super.startupComplete();
	}

	@Override
	public void shutDown() {

	}

}
