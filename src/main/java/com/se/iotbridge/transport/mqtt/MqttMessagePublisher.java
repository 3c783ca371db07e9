package com.se.iotbridge.transport.mqtt;

import io.vertx.core.Future;

/**
 * Publishes objects as JSON messages on an MQTT topic.
 */
public interface MqttMessagePublisher {

    /**
     * Serializes the payload to JSON and publishes it.
     *
     * @return a future completed once the message is published, failed if it could not be
     * serialized or sent
     */
    Future<Void> publish(Object payload, String topic, Boolean retained);
}
