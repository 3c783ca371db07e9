/*
 * Builds the subscription manager from dependencies that callers must place in the protected
 * fields before deploy() runs, then deploys it as a Vert.x verticle. Before construction, the
 * transport is wrapped in a cloud connectivity transport. The returned future completes when the
 * verticle deployment does, and startupComplete only logs.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.iotbridge.alarms.AlarmManager;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.custommodel.CustomDeviceModelManager;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.eventing.EventingManager;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.subscription.SubscriptionManager;
import com.se.iotbridge.subscription.SubscriptionManagerImpl;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.MessageTransport;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.cloud.CloudConnectivityTransport;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class SubscriptionDeployment {

    private static final Logger LOGGER = LoggerFactory.getLogger(SubscriptionDeployment.class);

    protected Vertx vertx;
    protected PublisherManager publisherManager;
    protected SamplerManager samplerManager;
    protected TopologyManager topologyManager;
    protected AlarmManager alarmManager;
    protected EventingManager eventingManager;
    protected RedisDatabase redisClient;
    protected MqttMessageReceiver mqttMessageReceiver;
    protected HealthStates healthStates;
    protected Transport transport;
    protected CustomDeviceModelManager customDeviceModelManager;
    protected DeviceIdLocate deviceIdLocate;
    protected CloudManager cloudManager;

    /**
     * Set by deploy() before the verticle deployment starts, so it is non-null even if that
     * deployment then fails; callers should wait for the returned future before relying on it.
     */
    protected SubscriptionManager subscriptionManager;

    public Future<Void> deploy() {
        LOGGER.debug("Deploying SubscriptionManager");

        // Start Subscription Manager
        MessageTransport messageTransport = new CloudConnectivityTransport(transport,vertx);
        // healthStates must be set before this call because its initial health state future is
        // read here; the other arguments are passed through unchecked.
        subscriptionManager = new SubscriptionManagerImpl(redisClient,mqttMessageReceiver, topologyManager,cloudManager, customDeviceModelManager,healthStates.getInitialHealthStateFuture(),messageTransport,deviceIdLocate);

        // The cast requires SubscriptionManagerImpl to be a verticle, and mapEmpty drops the
        // deployment id so callers receive a Future<Void>.
        return vertx.deployVerticle((SubscriptionManagerImpl) subscriptionManager).mapEmpty();
    }

    public void startupComplete() {
        LOGGER.debug("Deployed SubscriptionManager");
    }
}
