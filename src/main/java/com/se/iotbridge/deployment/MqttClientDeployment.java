/*
 * Creates the MQTT client from HealthState's will options, connects it to the bridge host and
 * builds the message sender and receiver on it. vertx and immediatelyProvided must be set before
 * deploy, which the subclass does. If the connection later closes while not shut down, a new
 * attempt is made every 20 s until one succeeds, and then receiver and sender are told. shutDown
 * raises isShutdown before disconnecting, so the close that follows does not start reconnecting.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.iotbridge.SharedConstants;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.mqtt.MqttClient;
import io.vertx.mqtt.MqttClientOptions;

public class MqttClientDeployment
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttClientDeployment.class);
    private static final int COMMISSIONING_AGENT_MQTT_MAX_INFLIGHT_QUEUE = 20;
    /**
     * 20,000 ms: the wait before each reconnect attempt.
     */
    private static final int DELAY_RECONNECT = 20_000;
    /**
     * 1024*1024 = 1,048,576 bytes.
     */
    private static final int MAX_MESSAGE_SIZE = 1024*1024;

    protected ImmediatelyProvided immediatelyProvided;
    protected Vertx vertx;
    protected MqttMessageSender mqttMessageSender;
    protected MqttMessageReceiver mqttMessageReceiver;

    MqttClient mqttClient;

    /**
     * Read by the close handler. Set only in shutDown, before the disconnect.
     */
    boolean isShutdown = false;

    /**
     * Each failed attempt calls this again, which schedules another 20 s timer, so there is no cap
     * on the number of attempts.
     */
    private void tryReconnect(MqttClient mqttClient)
    {
        vertx.setTimer(DELAY_RECONNECT, l ->
        {
            LOGGER.debug("Reconnect to mqtt");

            // Reuses the same client object, so the close and exception handlers set in deploy
            // stay attached.
            mqttClient.connect(SharedConstants.MQTT_PORT, immediatelyProvided.getBridgeHostAddress())
                    .compose(res ->
                    {
                        LOGGER.debug("MQTT reconnected");
                        mqttMessageReceiver.reconnected();
                        mqttMessageSender.reconnected();
                        return Future.succeededFuture(res);
                    })
                    .onFailure(err ->
                    {
                        LOGGER.error("Fail to connect to Mqtt server.", err);
                        tryReconnect(mqttClient);
                    });
        });
    }

    public Future<Void> deploy()
    {
        LOGGER.debug("Deploying MqttClient");
        // Options start from HealthState's will options for the given module name, then the client
        // id is fixed.
        MqttClientOptions options = HealthState
            .createWillOptions("iot.data_sampling")
            .setClientId("Edge-Apps");
        options.setMaxInflightQueue(COMMISSIONING_AGENT_MQTT_MAX_INFLIGHT_QUEUE);
        options.setMaxMessageSize(MAX_MESSAGE_SIZE);
        this.mqttClient = MqttClient.create(vertx, options);
        this.mqttClient.closeHandler(l ->
        {
            if (!isShutdown)
            {
                LOGGER.error("Client connection closed.");
                tryReconnect(this.mqttClient);
            }
        });
        this.mqttClient.exceptionHandler(e -> LOGGER.error("Got mqtt exception : ", e));
        return this.mqttClient
                .connect(SharedConstants.MQTT_PORT, immediatelyProvided.getBridgeHostAddress())
                .transform(connectResult ->
                {
                    // transform, not compose, is used so a failed connect is replaced by a fixed
                    // message and the original cause is dropped.
                    if (connectResult.failed())
                    {
                       return Future.failedFuture("Cannot connect to MQTT, shutdown");
                    }

                    LOGGER.info("Connected to MQTT");

                    // The sender and receiver exist only after a successful connect, so shutDown
                    // requires that deploy succeeded.
                    this.mqttMessageSender = new MqttMessageSender(vertx, mqttClient, immediatelyProvided.getBridgeHostAddress(), SharedConstants.MQTT_PORT);
                    this.mqttMessageReceiver = new MqttMessageReceiver(mqttClient);
                    return Future.succeededFuture();
                });
    }

    public void startupComplete()
    {
        LOGGER.debug("Deployed MqttClient");
    }

    public void shutDown()
    {
        LOGGER.info("Closing mqtt connexion");
        // Must precede the disconnect so the close handler sees true and skips tryReconnect.
        isShutdown = true;
        this.mqttMessageReceiver.unsubscribeAll();
        this.mqttMessageSender.disconnectBroker();
    }
}
