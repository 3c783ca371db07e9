/*
 * Routes MQTT publish messages to device discovery, device notification, custom model update,
 * cloud agent state and remote configuration handling. mqttSubscription registers every topic at
 * QoS 2 with mqttSubscriptionHandler as the callback, and that callback dispatches on the topic
 * name. Device protocol payloads are parsed by Jackson into MqttDeviceMessage. Discovery start and
 * stop events go to DeviceDiscoveryManager, while other events resolve a device id through
 * MqttMessageUtility and pick add, reload, remove or connection handling. DeviceDiscoveryManager
 * and this class share one DeviceNotifier, and getConnectionStatus reads the forum when only a
 * connectionStatusChanged event carries the status.
 */
package com.se.iotbridge.subscription;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.mqtt.MqttMessageReceiver;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.custommodel.CustomDeviceModelManager;
import com.se.iotbridge.forum.mqtt.MqttTopic;
import com.se.iotbridge.forum.protocols.Protocol;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.subscription.model.CloudAgentActivationStateMessage;
import com.se.iotbridge.subscription.model.CloudAgentConnectivityMessage;
import com.se.iotbridge.subscription.model.MqttDeviceMessage;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.transport.cloud.CloudAgentConnectivityNotification;
import com.se.iotbridge.transport.cloud.CloudAgentStateNotification;

import custom.model.update.service.CustomModelUpdateBegin;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;
import io.vertx.core.json.pointer.JsonPointer;
import io.vertx.mqtt.messages.MqttPublishMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Responsible for transforming an MqttMessage into a tree and to forward it to the agent
 */
public class MqttMessageHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttMessageHandler.class);
    /**
     * JSON pointer suffix placed after the first top-level key of a forum read response in
     * getConnectionStatus; for a key "x" the full pointer is "/x/elements/status".
     */
    private static final String ELEMENTS_STATUS_VALUE = "/elements/status";

    /**
     * Matched with contains, so an event such as "disconnected" also counts as a connection status
     * update; getConnectionStatus then yields false for it because only an exact "connected" gives
     * true.
     */
    protected static final String CONNECTED = "connected";
    protected static final String CONNECTION_STATUS_CHANGE = "connectionStatusChanged";
    protected static final String START_DISCOVERY = "startDiscovery";
    protected static final String STOP_DISCOVERY = "stopDiscovery";
    public static final String SLASH = "/";
    /**
     * Unknown JSON properties are ignored, so payloads with extra fields still map onto the
     * message model classes; every payload parse in this class uses this mapper.
     */
    private final ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final ForumObjectReader forumObjectReader;
    private final MqttMessageReceiver mqttMessageReceiver;
    private final DeviceNotifier deviceNotifier;
    private final DeviceDiscoveryManager deviceDiscoveryManager;
    private final CustomDeviceModelManager customDeviceModelManager;
    private final CloudAgentStateNotifier cloudAgentStateNotifier;
    private final CloudManager cloudManager;

    /**
     * Mqtt message handler
     *
     * @param topologyManager Topology manager implementation
     * @param vertx Vertx core
     * @param forumObjectReader Forum object reader
     * @param mqttMessageReceiver mqtt message receiver
     * @param customDeviceModelManager manager for custom device model
     * @param cloudManager cloud manager
     */
    public MqttMessageHandler(TopologyManager topologyManager,
                              Vertx vertx,
                              ForumObjectReader forumObjectReader,
                              MqttMessageReceiver mqttMessageReceiver,
                              CustomDeviceModelManager customDeviceModelManager,
                              CloudManager cloudManager) {
        this.forumObjectReader = forumObjectReader;
        this.mqttMessageReceiver = mqttMessageReceiver;
        this.customDeviceModelManager = customDeviceModelManager;
        // The notifier must exist before the discovery manager is built, because the manager
        // receives it; removals and connection events here go through the same instance.
        this.deviceNotifier = new DeviceNotifier(vertx, topologyManager);
        this.deviceDiscoveryManager = new DeviceDiscoveryManager(vertx, deviceNotifier, forumObjectReader);
        this.cloudAgentStateNotifier = new CloudAgentStateNotifier(vertx);
        this.cloudManager = cloudManager;
    }

    /**
     * Subscribe to mqtt event
     *
     * @return new promise void
     */
    public Future<Void> mqttSubscription() {
        // Maps each topic to its requested QoS, which is 2 for every entry. Protocol topics are
        // subscribed in their long form, but mqttSubscriptionHandler recognises them by their
        // short form as a suffix.
        Map<String, Integer> mqttSubscriptions = new HashMap<>();
        mqttSubscriptions.put(Protocol.MODBUS.getMqttLong(), 2);
        mqttSubscriptions.put(Protocol.ZIGBEE.getMqttLong(), 2);
        mqttSubscriptions.put(Protocol.IO_BLOCK.getMqttLong(), 2);
        mqttSubscriptions.put(MqttTopic.CUSTOM_DEVICE_UPDATE_BEGIN.getFullTopic(), 2);
        mqttSubscriptions.put(MqttTopic.CLOUD_ACTIVATION_STATUS_CHANGE.getFullTopic(), 2);
        mqttSubscriptions.put(MqttTopic.CLOUD_CONNECTIVITY_CHANGE.getFullTopic(), 2);
        mqttSubscriptions.put(MqttTopic.REMOTE_CONFIGURATION.getFullTopic(), 2);
        LOGGER.info("subscribing to MQTT");
        // The returned future is the receiver's subscribe result; mqttSubscriptionHandler then
        // runs once for each received message.
        return mqttMessageReceiver.subscribe(mqttSubscriptions,
            this::mqttSubscriptionHandler
        );
    }

    /**
     * Function that handles mqtt subscription
     *
     * @param message the mqtt message
     */
    void mqttSubscriptionHandler(MqttPublishMessage message) {
        final Buffer payload = message.payload();
        // A message without a payload is logged and dropped, and no handler is called.
        if (payload == null) {
            LOGGER.error("Message payload is null. Could not parse message");
        } else {
            final String payloadToString = payload.toString();
            LOGGER.info("Received Message from MQTT: {0} with topic: {1}", payloadToString, message.topicName());

            // The checks run in order and the first match wins. Protocol topics and the custom
            // model update topic are matched by suffix, while the cloud activation, cloud
            // connectivity and remote configuration topics must equal their full topic exactly.
            if (message.topicName().endsWith(Protocol.MODBUS.getMqttShort())
                || message.topicName().endsWith(Protocol.ZIGBEE.getMqttShort())
                || message.topicName().endsWith(Protocol.IO_BLOCK.getMqttShort())) {
                mqttMessageManager(payloadToString);
            } else if (message.topicName().endsWith(MqttTopic.CUSTOM_DEVICE_UPDATE_BEGIN.getSuffix())) {
                handleDeviceModelUpdate(payloadToString);
            } else if (message.topicName().equals(MqttTopic.CLOUD_ACTIVATION_STATUS_CHANGE.getFullTopic())) {
                LOGGER.debug("Cloud agent status change.");
                try {
                    final CloudAgentActivationStateMessage activationStateMessage =
                        objectMapper.readValue(payloadToString, CloudAgentActivationStateMessage.class);
                    // Activation is true only when the value is exactly "Enabled"
                    // (case-sensitive); any other value, including null, notifies false.
                    cloudAgentStateNotifier.notifyActivationStateChange(new CloudAgentStateNotification(
                        "Enabled".equals(activationStateMessage.getValue()))
                    );
                } catch (JsonProcessingException e) {
                    // A parse failure is logged and swallowed, so no notification is sent for that
                    // message.
                    LOGGER.error("Received invalid mqtt for cloud agent activation: {0}", message);
                }
            } else if (message.topicName().equals((MqttTopic.CLOUD_CONNECTIVITY_CHANGE.getFullTopic()))) {
                LOGGER.debug("Cloud agent connectivity change.");
                try {
                    final CloudAgentConnectivityMessage connectivityMessage =
                        objectMapper.readValue(payloadToString, CloudAgentConnectivityMessage.class);
                    // Connectivity is true only for the exact value "Connected"; any other value,
                    // null included, notifies disconnection.
                    cloudAgentStateNotifier.notifyConnectivityChange(new CloudAgentConnectivityNotification(
                        "Connected".equals(connectivityMessage.getValue()))
                    );
                } catch (JsonProcessingException e) {
                    LOGGER.error("Received invalid mqtt for cloud agent connectivity: {0}", message);
                }
            } else if (message.topicName().equals(MqttTopic.REMOTE_CONFIGURATION.getFullTopic())) {
                handleRemoeteConfigurationMessage(payloadToString);
            } else {
                // Topics that match no branch are only logged.
                LOGGER.info("Ignore MQTT message for {0}", message.topicName());
            }
        }
    }

    /**
     * Searches the raw payload text for the BEGIN action's string form in double quotes, without
     * parsing it as JSON. Any payload that lacks this text, including an empty or malformed one,
     * triggers the stop path.
     */
    private void handleRemoeteConfigurationMessage(String payloadToString) {
        if (payloadToString.contains(String.format("\"%s\"", CustomModelUpdateBegin.Action.BEGIN))) {
            LOGGER.info("Remote configuration start");
            cloudManager.handleRemoteConfigurationStart();
        } else {
            LOGGER.info("Remote configuration stop");
            cloudManager.handleRemoteConfigurationStop();
        }
    }

    /**
     * Method that transform the mqtt message into a MqttDeviceMessage and forward it to the format agent
     *
     * @param messagePayload the string mqtt message
     */
    public void mqttMessageManager(String messagePayload) {

        MqttDeviceMessage deviceMessage;

        try {
            // On a parse failure the raw payload is logged and processing stops without notifying
            // anyone.
            deviceMessage = objectMapper.readValue(messagePayload, MqttDeviceMessage.class);
        } catch (JsonProcessingException e) {
            LOGGER.error("Failed to parse MQTT payload: " + messagePayload, e);
            return;
        }

        // Discovery events are compared exactly. Any other non-null event, known or not, goes on
        // to handleDeviceMessage, which decides whether it is supported.
        if (deviceMessage.getEvent() == null) {
            LOGGER.error("Message event is null. Could not parse message. Device message: {0}", messagePayload);
        } else if (START_DISCOVERY.equals(deviceMessage.getEvent())) {
            deviceDiscoveryManager.startDiscovery();
        } else if (STOP_DISCOVERY.equals(deviceMessage.getEvent())) {
            deviceDiscoveryManager.endDiscovery();
        } else {
            handleDeviceMessage(deviceMessage);
        }
    }

    /**
     * Function that handle custom device model update message
     *
     * @param messagePayload the string mqtt message
     */
    void handleDeviceModelUpdate(String messagePayload) {
        // Uses the same quoted BEGIN text check as remote configuration, but a payload without it
        // is ignored silently instead of being treated as a stop.
        if (messagePayload.contains(String.format("\"%s\"", CustomModelUpdateBegin.Action.BEGIN))) {
            customDeviceModelManager.manageCustomDeviceModel(messagePayload);
        }
    }

    /**
     * Function that handle MqttDeviceMessage and to forward the state to the agent
     *
     * @param deviceMessage MqttDeviceMessage
     */
    void handleDeviceMessage(MqttDeviceMessage deviceMessage) {
        // Both the message and its value must be present, because the device id is derived from
        // the value.
        if (deviceMessage == null || deviceMessage.getValue() == null) {
            LOGGER.warn("handle device message : payload is null");
        } else {
            // When no device id can be derived, nothing further happens beyond the utility's own
            // log. Otherwise the event is tested in this order: addition ("bind"/"added"), reload,
            // deletion ("removed"/"unbind"), then connection status.
            MqttMessageUtility.getDeviceId(deviceMessage.getValue()).ifPresent(deviceId -> {
                if (MqttMessageUtility.isDeviceAddition(deviceMessage.getEvent())) {
                    // "bind" and "added" both reach the discovery manager with the same ADDED
                    // marker; reload passes RELOAD instead.
                    deviceDiscoveryManager.addDevice(deviceId, MqttMessageUtility.ADDED);
                } else if (MqttMessageUtility.isDeviceReload(deviceMessage.getEvent())) {
                    deviceDiscoveryManager.addDevice(deviceId, MqttMessageUtility.RELOAD);
                } else if (MqttMessageUtility.isDeviceDeletion(deviceMessage.getEvent())) {
                    deviceNotifier.handleRemoveDevice(deviceId);
                } else if (isConnectionStatusUpdate(deviceMessage.getEvent())) {
                    deviceNotifier.handleConnectionDeviceEvent(deviceId);
                } else {
                    LOGGER.warn("handle device message : event not supported");
                }
            });
        }
    }

    /**
     * Function that extract connect status of a device from an mqtt message
     *
     * @param event Mqtt event
     * @param deviceId Device unique Id
     * @return the device connection status
     */
    Future<Boolean> getConnectionStatus(String event, String deviceId) {
        // Fails at once instead of reading the forum when either input is missing.
        if (event == null || deviceId == null) {
            return Future.failedFuture("Event or deviceId is null");
        }
        // For some sources like zigBee the connection status only exist in connectionStatusChanged event
        // With others connected event exist
        if (event.contains(CONNECTED)) {
            // For example, "connected" gives true and "disconnected" gives false; both contain
            // CONNECTED, so neither reaches the forum read below.
            return Future.succeededFuture(event.equals(CONNECTED));
        } else if (event.contains(CONNECTION_STATUS_CHANGE)) {
            // The forum id to read is built from the device id by replacing each occurrence of the
            // device component short id with the ZigBee connection short id.
            String forumId = deviceId.replace(
                    IoTModelShortIds.DEVICE_COMPONENT.getShortId(),
                    IoTModelShortIds.ZIG_BEE_CONNECTION.getShortId());
            // Reads the object without relations and takes the response's first top-level key. The
            // node at "/<key>/elements/status" must be a JSON object whose "value" equals
            // "connected" (ignoring case) for true. A missing node turns into a failed future that
            // names the forum id.
            return forumObjectReader.readObjectWithRetries(forumId, Relation.NONE_RELATION)
                    .compose(response -> {
                        // Get status value in the json object
                        Optional<JsonObject> elementsStatusNode = Optional.ofNullable((JsonObject) JsonPointer.from(SLASH
                                        + response.getMap().entrySet().stream().findFirst().get()
                                        .getKey()
                                        + ELEMENTS_STATUS_VALUE)
                                .queryJson(response));
                        return elementsStatusNode.map(entries -> Future.succeededFuture(
                            CONNECTED.equalsIgnoreCase(entries.getString("value"))))
                            .orElseGet(() -> Future.failedFuture("Fail to parse forum response for " + forumId));
                    });
        } else {
            // Events that contain neither marker produce a failed future that carries the event
            // text.
            return Future.failedFuture("mqtt notification event value not supported: " + event);
        }
    }

    /**
     * Function that check if the event correspond to the an update status connection
     *
     * @param event Mqtt event
     * @return boolean
     */
    boolean isConnectionStatusUpdate(String event) {
        // Needs a non-null event; the only caller here reaches it after mqttMessageManager has
        // already handled a null event.
        return event.contains(CONNECTED) || event.contains(CONNECTION_STATUS_CHANGE);
    }

}
