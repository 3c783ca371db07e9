/*
 * Builds the sampler manager from Redis, the data buffer and the publisher manager, plus a
 * monitoring manager and a message publisher that share one MQTT sender, and deploys it as a
 * worker verticle. startupComplete then sends one sampling-group update with two empty sets and
 * only logs the outcome. deploy must succeed before startupComplete, which dereferences
 * samplerManager.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.SamplerManagerImpl;
import com.se.iotbridge.sampler.historization.DataMonitoringManager;
import com.se.iotbridge.transport.mqtt.MqttMessagePublisherImpl;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.HashSet;

public class SamplerManagerDeployment
{
    private static final Logger LOGGER = LoggerFactory.getLogger(SamplerManagerDeployment.class);

    protected Vertx vertx;
    protected RedisDatabase redisDatabase;
    protected AbstractTimeSeriesStorage dataBuffer;
    protected PublisherManager publisherManager;
    protected MqttMessageSender mqttMessageSender;

    protected SamplerManager samplerManager;

    public Future<Void> deploy()
    {
        LOGGER.debug("Deploying " + SamplerManager.class.getSimpleName());


        // The monitoring manager and the message publisher below wrap the same MQTT sender.
        DataMonitoringManager dataMonitoringManager = new DataMonitoringManager(this.mqttMessageSender);

        MqttMessagePublisherImpl mqttMessagePublisher = new MqttMessagePublisherImpl(this.mqttMessageSender);

        this.samplerManager = new SamplerManagerImpl(this.redisDatabase, this.dataBuffer, this.publisherManager, dataMonitoringManager, mqttMessagePublisher);

        final DeploymentOptions options = new DeploymentOptions();
        options.setWorker(true);
        // The cast holds because the field was just assigned a SamplerManagerImpl. mapEmpty
        // discards the deployment id.
        return vertx.deployVerticle((SamplerManagerImpl) this.samplerManager, options).mapEmpty();
    }

    public void startupComplete()
    {
        LOGGER.debug("Deployed " + SamplerManager.class.getSimpleName());

        // Both arguments are new empty sets. startupComplete returns without waiting, and a
        // failure is only logged.
        this.samplerManager.computeAndSendSamplingGroupsUpdatesNotification(new HashSet<>(), new HashSet<>()).onComplete(ar -> {
            if(ar.succeeded())
                LOGGER.debug("sent sampling group updates to device subscribers");
            else
                LOGGER.error("failed to send sampling group updates to device subscribers", ar.cause());
        });
    }

}
