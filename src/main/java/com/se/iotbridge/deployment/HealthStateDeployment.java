/*
 * Builds HealthStates over the MQTT receiver, creates the states with the MQTT sender, and
 * subscribes with a timeout on vertx. Setup is synchronous and returns a succeeded future.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.gxl.forum.mqtt.MqttMessageSender;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class HealthStateDeployment {
    private static final Logger LOGGER = LoggerFactory.getLogger(HealthStateDeployment.class);
    protected ImmediatelyProvided frameworkProvided;
    protected Vertx vertx;
    protected MqttMessageReceiver mqttMessageReceiver;
    protected MqttMessageSender mqttMessageSender;

    protected HealthStates states;

    public Future<Void> deploy() {
        LOGGER.debug("Deploying HealthStates");
        // The order matters: the states are built over the receiver first, then created with the
        // sender, then subscribed, so the subscription covers the states that already exist.
        states = new HealthStates(mqttMessageReceiver);
        states.createHealthStates(mqttMessageSender);
        states.subscribeWithTimeout(vertx);
        return Future.succeededFuture();
    }

    /**
     * Requires that deploy has run, because states is assigned only there.
     */
    public void startupComplete() {
        states.startupComplete();
        LOGGER.debug("Deployed HealthStates");
    }

}
