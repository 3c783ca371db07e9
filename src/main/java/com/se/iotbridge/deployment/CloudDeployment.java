/*
 * Builds and deploys the cloud manager from the publisher, sampler, topology and eventing managers
 * plus an MQTT sender, all of which must be set on the fields before deploy runs. deploy wraps the
 * sender in an MQTT publisher, hands it with the four managers to the cloud manager, registers a
 * cloud configuration forum service backed by that manager, and then deploys the manager as a
 * verticle.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.cloud.CloudConfigurationForumServiceImpl;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.cloud.CloudManagerImpl;
import com.se.iotbridge.eventing.EventingManager;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisher;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisherImpl;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

/**
 * Base class for deploying the CloudManager and it's dependencies.
 */
public class CloudDeployment {

	private static final Logger LOGGER = LoggerFactory.getLogger(CloudDeployment.class);

	protected Vertx vertx;

	protected PublisherManager publisherManager;

	protected SamplerManager samplerManager;

	protected TopologyManager topologyManager;

	protected EventingManager eventingManager;

	protected MqttMessageSender mqttMessageSender;
	
	protected CloudManager cloudManager;
	
	/**
	 * Package-private and created inside deploy, so it holds a value only after deploy has run.
	 */
	MqttMessagePublisher mqttMessagePublisher;


	/**
	 * Deploys the Cloud Manager. Override this in order to change the deployment.
	 */
	public Future<Void> deploy() {
		
		LOGGER.debug("Deploying CloudManager");
		
		
		mqttMessagePublisher = new MqttMessagePublisherImpl(mqttMessageSender);
		cloudManager = new CloudManagerImpl(eventingManager, publisherManager, samplerManager, topologyManager, mqttMessagePublisher);
		
		ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();
		// Registered at medium priority before the verticle deployment starts; deploy does not
		// undo this registration if that deployment later fails.
		forumInstance.registerForumService(new CloudConfigurationForumServiceImpl(cloudManager), ForumServiceCollection.ServicePriority.MEDIUM);
		
		return vertx.deployVerticle((CloudManagerImpl) cloudManager).mapEmpty();
	}

	public void startupComplete() {
		LOGGER.debug("Deployed CloudManager");
	}

}
