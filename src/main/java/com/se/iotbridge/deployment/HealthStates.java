/*
 * Keeps three health-state reporters, for publishing, transport and sampling, that publish through
 * one MQTT sender, and a promise that tells startup when the initial health state is known.
 * createHealthStates must run before startupComplete or the getters, because it is the only place
 * the three fields are assigned. subscribeWithTimeout completes the promise on the first message
 * on the initial-health-state topic whose "value" is 1, or after thirty seconds, whichever comes
 * first. The promise is only ever completed, never failed, so waiters always proceed.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.gxl.forum.mqtt.healthstate.HealthState;
import com.se.iotbridge.utilities.HealthStateModuleTag;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

public class HealthStates
{
    private static final Logger LOGGER = LoggerFactory.getLogger(HealthStates.class);

    // Mqtt topic on which the initial health state is listened
    private static final String INITIAL_HEALTH_STATE = "internal/initial_health_state/notice/healthstate/changed";
    /**
     * A message counts as OK only when its "value" is 1. The 0 is the default used when the key is
     * absent, so a payload without "value" never counts as OK.
     */
    private static final int INITIAL_HEALTH_STATE_OK = 1;
    private static final int INITIAL_HEALTH_STATE_NULL = 0;

    /**
     * Milliseconds for Vert.x timers, so 30 s. After this the initial promise completes even if no
     * OK message came, so startup is never blocked indefinitely.
     */
    private static final long HEALTH_STATE_SUBSCRIBE_TIMEOUT = 30_000;
    /**
     * Delay of 100 ms between seeing the OK message and dropping the subscription.
     */
    private static final long HEALTH_STATE_UNSUBSCRIBE_TIMEOUT = 100;

    /**
     * These three stay null until createHealthStates runs.
     */
    private HealthState healthStateDataBuffer;
    private HealthState healthStatePublisher;
    private HealthState healthStateTransport;

    private final MqttMessageReceiver messageReceiver;

    /**
     * Completed through tryComplete by both the timer and the subscriber, so whichever fires
     * second is a no-op.
     */
    private final Promise<Void> initialHealthStatePromise;


    public HealthStates(MqttMessageReceiver mqttMessageReceiver)
    {
        this.messageReceiver = mqttMessageReceiver;
        this.initialHealthStatePromise = Promise.promise();
    }

    public void createHealthStates(MqttMessageSender messageSender)
    {
        // The lambda reads the three fields when it runs, not when it is registered, so it uses
        // the objects assigned below. It sets each state to the value it already holds.
        messageSender.addListener(() ->
        {
            healthStatePublisher.setState(healthStatePublisher.getState());
            healthStateTransport.setState(healthStateTransport.getState());
            healthStateDataBuffer.setState(healthStateDataBuffer.getState());
        });
        this.healthStatePublisher = new HealthState(messageSender, HealthStateModuleTag.IOT_DATA_PUBLISHING_TAG.toString());
        this.healthStateTransport = new HealthState(messageSender, HealthStateModuleTag.IOT_DATA_TRANSPORT_TAG.toString());
        this.healthStateDataBuffer = new HealthState(messageSender, HealthStateModuleTag.IOT_DATA_SAMPLING_TAG.toString());
    }

    public void subscribeWithTimeout(Vertx vertx)
    {
        vertx.setTimer(HEALTH_STATE_SUBSCRIBE_TIMEOUT, x -> initialHealthStatePromise.tryComplete());
        // Until an OK message arrives, other values (for example 0) are ignored and the
        // subscription stays open. The promise then waits for the 30 s timer.
        messageReceiver.subscribe(INITIAL_HEALTH_STATE, 2, healthstate->
        {
            JsonObject payload = new JsonObject(healthstate.payload());
            // A missing "value" yields 0. A payload that is not a JSON object makes the JsonObject
            // constructor throw, and the promise stays pending.
            Integer status = payload.getInteger("value", INITIAL_HEALTH_STATE_NULL);
            if (status == INITIAL_HEALTH_STATE_OK)
            {
                LOGGER.debug("Initial Health State OK!");
                initialHealthStatePromise.tryComplete();
                // The unsubscribe runs from a separate 100 ms timer rather than directly inside
                // this handler.
                vertx.setTimer(HEALTH_STATE_UNSUBSCRIBE_TIMEOUT, t -> messageReceiver.unsubscribe(INITIAL_HEALTH_STATE));
            }
        });
    }

    public void startupComplete()
    {
        // The three setOk calls are independent. A failure of one is only logged and does not stop
        // the other two.
        healthStatePublisher.setOk()
                .onFailure(failure -> LOGGER.warn("Failed to set HealthState publisher to OK After successful startup: "
                        + failure.getMessage()))
                .onSuccess(success -> LOGGER.debug("HealthState publisher set to OK After successful startup"));
        healthStateDataBuffer.setOk()
                .onFailure(failure -> LOGGER.warn("Failed to set HealthState data buffer to OK After successful startup: "
                        + failure.getMessage()))
                .onSuccess(success -> LOGGER.debug("HealthState data buffer set to OK After successful startup"));
        healthStateTransport.setOk()
                .onFailure(failure -> LOGGER.warn("Failed to set HealthState transport to OK After successful startup: "
                        + failure.getMessage()))
                .onSuccess(success -> LOGGER.debug("HealthState transport set to OK After successful startup"));
    }

    public HealthState getDataBufferHealthState()
    {
        return this.healthStateDataBuffer;
    }

    public HealthState getPublisherHealthState()
    {
        return this.healthStatePublisher;
    }

    public HealthState getTransportHealthState()
    {
        return this.healthStateTransport;
    }

    public MqttMessageReceiver getMessageReceiver()
    {
        return messageReceiver;
    }

    public Future<Void> getInitialHealthStateFuture()
    {
        return this.initialHealthStatePromise.future();
    }
}
