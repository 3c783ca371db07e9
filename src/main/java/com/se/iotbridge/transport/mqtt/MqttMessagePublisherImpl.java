/*
 * Turns any payload object into a JSON string with one shared Jackson mapper and hands it, with
 * its topic and retained flag, to the injected MQTT sender; every outcome, serialization errors
 * included, reaches the caller through the returned future.
 */
package com.se.iotbridge.transport.mqtt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageSender;

import io.vertx.core.Future;

/**
 * Serializes payloads with Jackson and sends them through the MQTT message sender.
 */
public class MqttMessagePublisherImpl implements MqttMessagePublisher {
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttMessagePublisherImpl.class);
    /**
     * Shared by all instances and configured once in the static block below, before any publish
     * can use it; the added modules let Optional and java.time values serialize.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    static {
        MAPPER.registerModule(new Jdk8Module());
        MAPPER.registerModule(new JavaTimeModule());
    }
    private final MqttMessageSender mqttMessageSender;

    public MqttMessagePublisherImpl(MqttMessageSender mqttMessageSender) {
        this.mqttMessageSender = mqttMessageSender;
    }

    @Override
    public Future<Void> publish(Object payload, String topic, Boolean retained) {
        // A null payload fails at once without calling the sender.
        if (payload == null) {
            LOGGER.error("Message is null. Cannot be sent");
            return Future.failedFuture("Message is null");
        }
        try {
            // The sender's future is returned unchanged, so send failures reach the caller through
            // it.
            return mqttMessageSender.send(topic, MAPPER.writeValueAsString(payload), retained);
        } catch (JsonProcessingException e) {
            LOGGER.error("Unable to parse object {0} to mqtt json string message", payload, e);
            return Future.failedFuture("Unable to parse object to mqtt string message");
        }
    }
}
