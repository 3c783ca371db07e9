/*
 * Supplies the custom device model deployment with its four inputs from the DeploymentCollection,
 * runs it, and adds the resulting manager to the collection under CustomDeviceModelManager. No
 * Vert.x instance is needed because the base deploy starts no verticle. The required set names
 * exactly the four classes read in deploy and the provided set the one class added.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.custommodel.CustomDeviceModelManager;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.topology.TopologyManager;

import io.vertx.core.Future;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link Deployable} implementation for deploying the CustomDeviceModelManager
 * and its dependencies.
 */
public class CustomDeviceModelManagerDeploymentFactory extends CustomDeviceModelManagerDeployment implements Deployable {

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public Future<Void> deploy(DeploymentCollection dc) {

		this.topologyManager = dc.getDeployedObject(TopologyManager.class);
		this.dataBuffer = dc.getDeployedObject(AbstractTimeSeriesStorage.class);
		this.mqttMessageSender = dc.getDeployedObject(MqttMessageSender.class);
		this.samplerManager = dc.getDeployedObject(SamplerManager.class);

		// Because the base deploy returns an already succeeded future, the compose body runs right
		// away, so the manager is in the collection by the time the returned future completes.
		return deploy().compose(done -> {
			dc.addDeployedObject(this.customDeviceModelManager, CustomDeviceModelManager.class);
			return Future.succeededFuture();
		});
	}

	public Set<Class> getRequiredDependencies() {
		return new HashSet<>(Arrays.asList(TopologyManager.class, AbstractTimeSeriesStorage.class, MqttMessageSender.class,
				SamplerManager.class));
	}

	public Set<Class> getProvidedDependencies() {
		return new HashSet<>(Arrays.asList(CustomDeviceModelManager.class));
	}

	@Override
	public void startupComplete() {
		super.startupComplete();
	}

	@Override
	public void shutDown() {

	}

}
