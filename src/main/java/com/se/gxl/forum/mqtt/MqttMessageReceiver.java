package com.se.gxl.forum.mqtt;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.mqtt.MqttClient;
import io.vertx.mqtt.messages.MqttPublishMessage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Receive Mqtt messages
 */
public class MqttMessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(MqttMessageReceiver.class);

    private final MqttClient mqttClient;
    /**
     * Keys are regexes built from topic filters, not the filters themselves; every incoming
     * message is matched against all of them.
     */
    private final Map<String, Handler<MqttPublishMessage>> handlerMap = new ConcurrentHashMap<>();
    /**
     * Topic filter to QoS for everything ever subscribed, replayed on reconnect; unsubscribe never
     * removes entries from it.
     */
    private final Map<String, Integer> allTopicsMap = new ConcurrentHashMap<>();

    /**
     * Constructor
     *
     * @param mqttClient MqttClient
     */
    public MqttMessageReceiver(MqttClient mqttClient) {
        this.mqttClient = mqttClient;
    }

    /**
     * opens a listener channel to receive messages
     *
     * @param topic          MQTT topic to receive messages from
     * @param qos            MQTT QoS
     * @param messageHandler MQTT message handler that defines the way, how to treat the message
     * @return Future when subscribing is done
     */
    public Future<Void> subscribe(String topic, int qos, Handler<MqttPublishMessage> messageHandler) {
        Promise<Void> promise = Promise.promise();
        if (!mqttClient.isConnected()) {
            promise.fail("MQTT client is not connected");
        } else if (messageHandler == null) {
            promise.fail("Message handler is null");
        } else {
            // Recorded before the broker answers, so a filter whose subscribe fails is still
            // replayed by reconnected().
            allTopicsMap.put(topic, qos);
            mqttClient.subscribe(topic, qos, result -> {
                if (result.failed()) {
                    LOGGER.warn("Failed to subscribe");
                    if (result.cause() != null) {
                        LOGGER.warn(result.cause().getLocalizedMessage());
                    }
                    promise.fail(result.cause());
                } else {
                    // set handler...
                    subscribeHandler(promise, topic, messageHandler);
                }
            });
        }
        return promise.future();
    }

    /**
     * opens a listener channel to receive messages
     *
     * @param topicMap       Map of MQTT topic/QoS pairs to receive messages from
     * @param messageHandler handler to treat the message
     * @return Future when subscribing is done
     */
    public Future<Void> subscribe(Map<String, Integer> topicMap, Handler<MqttPublishMessage> messageHandler) {
        Promise<Void> promise = Promise.promise();
        if (!mqttClient.isConnected()) {
            promise.fail("MQTT client is not connected");
        } else if (messageHandler == null) {
            promise.fail("Message handler is null");
        } else {
            allTopicsMap.putAll(topicMap);
            mqttClient.subscribe(topicMap, result -> {
                if (result.failed()) {
                    LOGGER.warn("Failed to subscribe");
                    if (result.cause() != null) {
                        LOGGER.warn(result.cause().getLocalizedMessage());
                    }
                    promise.fail(result.cause());
                } else {
                    // set handler...
                    subscribeHandler(promise, topicMap.keySet(), messageHandler);
                }
            });
        }
        return promise.future();
    }

    /**
     * Resubscribes every remembered topic without waiting for the result; the handlers in
     * handlerMap are kept as they were.
     */
    public void reconnected() {
        mqttClient.subscribe(allTopicsMap);
    }

    private void subscribeHandler(Promise<Void> promise, Set<String> topics, Handler<MqttPublishMessage> messageHandler) {
        // ... but also set global handler (called in any case)
        mqttClient.publishHandler(this::publisherHandler);
        topics.forEach(
                topic -> {
                    // A second subscribe to the same filter replaces the earlier handler rather
                    // than adding to it.
                    var handler = handlerMap.put(getRegexFromTopic(topic), messageHandler);
                }

        );
        promise.complete();
    }

    /**
     * registers the handler for the received messages of a topic
     *
     * @param promise        promise to send when handler is set properly
     * @param topic          MQTT topic
     * @param messageHandler handler to treat the message
     */
    private void subscribeHandler(Promise<Void> promise, String topic, Handler<MqttPublishMessage> messageHandler) {
        // ... but also set global handler (called in any case)
        mqttClient.publishHandler(this::publisherHandler);
        handlerMap.put(getRegexFromTopic(topic), messageHandler);
        promise.complete();
    }

    /**
     * Maps MQTT wildcards to regex: "+" matches a single level and a trailing "#" matches the
     * parent level and any levels below it. Other characters in the topic are quoted literally.
     */
    private String getRegexFromTopic(String topic) {
        StringBuilder regex = new StringBuilder();
        String[] levels = topic.split("/", -1);
        for (int i = 0; i < levels.length; i++) {
            if ("#".equals(levels[i])) {
                regex.append(i == 0 ? ".*" : "(?:/.*)?");
                break;
            }
            if (i > 0) {
                regex.append('/');
            }
            regex.append("+".equals(levels[i]) ? "[^/]*" : Pattern.quote(levels[i]));
        }
        return regex.toString();
    }

    /**
     * Runs every handler whose pattern fully matches the topic (String.matches is anchored), so
     * overlapping filters each get the message.
     */
    private void publisherHandler(MqttPublishMessage message) {
        handlerMap.entrySet().stream()
                .filter(entry -> message.topicName().matches(entry.getKey()))
                .forEach(entry -> entry.getValue().handle(message));
    }

    /**
     * removes the message handler of a listener channel
     *
     * @param topic MQTT topic
     */
    public void unsubscribe(String topic) {
        // Only drops the local handler; the broker subscription stays open.
        handlerMap.remove(getRegexFromTopic(topic));
    }

    public void unsubscribeAll() {
        // Passes the original filters to the broker and drops all local handlers.
        allTopicsMap.keySet().forEach(mqttClient::unsubscribe);
        handlerMap.clear();
    }
}
