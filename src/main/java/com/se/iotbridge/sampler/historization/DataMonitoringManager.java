package com.se.iotbridge.sampler.historization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.iotbridge.forum.mqtt.MqttTopic;

import historization.monitoring.DataMonitoring;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Publishes changes to sampling-group ids as a retained MQTT message on the historization data
 * monitoring topic.
 */
public class DataMonitoringManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataMonitoringManager.class);
    /**
     * Formats as ISO-8601 UTC with exactly three fractional digits, for example
     * 2020-01-01T00:00:00.000Z.
     */
    private DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendInstant(3).toFormatter();
    private static final ObjectMapper MAPPER = new ObjectMapper();
    static {
        MAPPER.registerModule(new Jdk8Module());
        MAPPER.registerModule(new JavaTimeModule());
    }
    private final MqttMessageSender mqttMessageSender;

    /**
     * Constructs a new `DataMonitoringManager` instance with the specified MQTT message sender.
     *
     * @param mqttMessageSender the `MqttMessageSender` instance used for sending MQTT messages
     */
    public DataMonitoringManager(MqttMessageSender mqttMessageSender) {
        this.mqttMessageSender = mqttMessageSender;
    }

    /**
     * Notifies subscribers of updated sampling group IDs.
     *
     * This method sends notifications about the availability, updates, and deletions of sampling group IDs to subscribers.
     * It checks if there are any changes to be notified and ensures the consistency of the data before sending.
     *
     * @param groupIdsAvailable a set of IDs for available sampling groups
     * @param groupIdsUpdated   a set of IDs for updated sampling groups
     * @param groupIdsDeleted   a set of IDs for deleted sampling groups
     * @return a {@link Future} that completes when the notification is sent
     */
    public Future<Void> notifyDeviceSubscribers(Set<String> groupIdsAvailable, Set<String> groupIdsUpdated,
            Set<String> groupIdsDeleted) {
        // Succeeds with nothing sent when all three sets are empty, so subscribers never get an
        // empty update.
        if (groupIdsAvailable.isEmpty() && groupIdsUpdated.isEmpty() && groupIdsDeleted.isEmpty()) {
            LOGGER.debug("No updates to notify");
            return Future.succeededFuture();
        }
        // An inconsistent set of ids yields a failed future and nothing is published.
        if (!checkIsValidMQTTMessage(groupIdsAvailable, groupIdsUpdated, groupIdsDeleted)) {
            LOGGER.debug("Data not consistent between sampling groups. available: {0}, updated: {1}, deleted: {2}",
                    groupIdsAvailable, groupIdsUpdated, groupIdsDeleted);
            return Future.failedFuture("Sampling group ids available/deleted/updated are not consistent");
        }
        LOGGER.debug("Send data sampling group updates notification");
        DataMonitoring message = buildMessage(groupIdsAvailable, groupIdsUpdated, groupIdsDeleted);
        return publish(message);
    }

    /**
     * Builds a `DataMonitoring` message object with the provided sampling group IDs.
     *
     * This method constructs the message with current timestamp and updates action, and populates it
     * with the IDs of available, updated, and deleted sampling groups.
     *
     * @param groupIdsAvailable a set of IDs for available sampling groups
     * @param groupIdsUpdated   a set of IDs for updated sampling groups
     * @param groupIdsDeleted   a set of IDs for deleted sampling groups
     * @return a fully constructed `DataMonitoring` message
     */
    private DataMonitoring buildMessage(Set<String> groupIdsAvailable, Set<String> groupIdsUpdated, Set<String> groupIdsDeleted) {
        // The action is always UPDATED, whatever mix of sets is given. Each set is copied into its
        // own list.
        DataMonitoring message = new DataMonitoring();
        message.setTimestamp(formatter.format(Instant.now()));
        message.setAction(DataMonitoring.Action.UPDATED);
        message.setAvailableDataGroupIds(new ArrayList<>(groupIdsAvailable));
        message.setDeletedDataGroupIds(new ArrayList<>(groupIdsDeleted));
        message.setUpdatedDataGroupIds(new ArrayList<>(groupIdsUpdated));
        return message;
    }

    /**
     * Publishes a `DataMonitoring` message to the appropriate MQTT topic.
     *
     * If the message is valid, it serializes it to JSON and sends it via the MQTT message sender.
     * If the message is null or an error occurs during serialization, it fails the future with an error.
     *
     * @param messageObject the `DataMonitoring` message object to publish
     * @return a {@link Future} that completes with the result of the send operation
     */
    private Future<Void> publish(DataMonitoring messageObject) {
        if (messageObject == null) {
            LOGGER.error("Message is null. Cannot be sent");
            return Future.failedFuture("Data sampling group ids updates message is null");
        }
        try {
            // Round-tripping through JsonObject re-renders the Jackson output as compact Vert.x
            // JSON and rejects anything that is not an object.
            String message = new JsonObject(MAPPER.writeValueAsString(messageObject)).toString();
            return mqttMessageSender.send(
                    MqttTopic.HISTORIZATION_DATA_MONITORING.getFullTopic(),
                    message,
                    true
            );
        } catch (JsonProcessingException e) {
            LOGGER.error("Unable to parse object {0} to mqtt json string message", messageObject, e);
            return Future.failedFuture("Unable to parse object to mqtt string message");
        }
    }

    /**
     * Checks if the message is valid for MQTT based on sampling group IDs.
     *
     * Ensures that the deleted sampling group IDs do not overlap with available sampling group IDs
     * and that the updated sampling group IDs are a subset of the available sampling group IDs.
     *
     * @param groupIdsAvailable a set of IDs for available sampling groups
     * @param groupIdsUpdated   a set of IDs for updated sampling groups
     * @param groupIdsDeleted   a set of IDs for deleted sampling groups
     * @return `true` if the message is valid for MQTT; `false` otherwise
     */
    private boolean checkIsValidMQTTMessage(Set<String> groupIdsAvailable, Set<String> groupIdsUpdated, Set<String> groupIdsDeleted){
        // Valid only when no deleted id is also available and every updated id is available. Empty
        // updated and deleted sets always pass.
        return groupIdsDeleted.stream().noneMatch(groupIdsAvailable::contains) && new HashSet<>(groupIdsAvailable).containsAll(groupIdsUpdated);
    }
}
