/*
 * Creates the custom device model manager from the topology manager, sampler manager, time-series
 * storage and an MQTT publisher wrapped around the sender. No verticle is deployed, so deploy
 * finishes synchronously after construction. The four input fields must be set before deploy is
 * called.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.custommodel.CustomDeviceModelManager;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisher;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisherImpl;

import io.vertx.core.Future;

/**
 * Base class for deploying the CustomDeviceModelManager and it's dependencies.
 */
public class CustomDeviceModelManagerDeployment {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomDeviceModelManagerDeployment.class);

	protected TopologyManager topologyManager;

	protected AbstractTimeSeriesStorage dataBuffer;

	protected MqttMessageSender mqttMessageSender;

	protected SamplerManager samplerManager;

	protected CustomDeviceModelManager customDeviceModelManager;

	/**
	 * Deploys the CustomDeviceModelManager. Override this in order to change the
	 * deployment.
	 */
	public Future<Void> deploy() {

		LOGGER.debug("Deploying CustomDeviceModelManager");

		
		// The publisher is not kept in a field, so only the manager receives it; each deploy call
		// builds a new one.
		MqttMessagePublisher mqttMessagePublisher = new MqttMessagePublisherImpl(mqttMessageSender);
		customDeviceModelManager = new CustomDeviceModelManager(topologyManager, samplerManager, dataBuffer, mqttMessagePublisher);

		// Returning a succeeded future reports the deployment as done even though nothing
		// asynchronous ran.
		return Future.succeededFuture();
	}

	public void startupComplete() {
		LOGGER.debug("Deployed CustomDeviceModelManager");
	}

}
