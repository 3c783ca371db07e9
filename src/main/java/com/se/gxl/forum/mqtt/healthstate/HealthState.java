/*
 * Publishes a module's health state as a retained JSON event through MqttMessageSender and keeps
 * the state of the last send that succeeded. createWillOptions builds client options whose will
 * message is a warning on the same topic, so the broker publishes it if the connection is lost.
 * start connects the sender, then setState builds a timestamped payload and sends it; the stored
 * state changes only when the send future settles, to the new state on success or to UNKNOWN on
 * failure.
 */
package com.se.gxl.forum.mqtt.healthstate;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.mqtt.MqttMessageSender;

import io.netty.handler.codec.mqtt.MqttQoS;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;
import io.vertx.mqtt.MqttClientOptions;

import java.time.Instant;

public class HealthState {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthState.class);

    private static final String PAYLOAD_EVENT_ID_TAG = "event";
    private static final String PAYLOAD_EVENT_SEVERITY_TAG = "severity";
    private static final String PAYLOAD_EVENT_TIMESTAMP_TAG = "timestamp";
    private static final String PAYLOAD_EVENT_VALUE_TAG = "value";

    // Event id sent in every Health State payload.
    private static final String MQTT_HEALTH_STATE_EVENT = "changed";

    // Severity String loaded in JSON in Health State event.

    // Equals to Severity Id 0
    private static final String FORUM_HEALTH_STATE_UNKNOWN = "unknown";
    // Equals to Severity Id 1
    private static final String FORUM_HEALTH_STATE_OK = "ok";
    // Equals to Severity Id 4
    private static final String FORUM_HEALTH_STATE_WARNING = "warning";
    // Equals to Severity Id 6
    private static final String FORUM_HEALTH_STATE_CRITICAL = "critical";

    /**
     * createAddress replaces the placeholder; module "alpha" gives
     * internal/alpha/notice/healthstate/changed.
     */
    private static final String MQTT_HEALTH_STATE_ADDRESS = "internal/{{module_name}}/notice/healthstate/" + MQTT_HEALTH_STATE_EVENT;

    /**
     * Keep-alive in seconds; the broker uses it to notice a lost connection and publish the will
     * message.
     */
    public static final int KEEP_ALIVE_INTERVAL = 300;

    /**
     * Each state pairs the numeric severity id written as "value" with the severity string written
     * as "severity".
     */
    public enum STATE {

        UNKNOWN(0, FORUM_HEALTH_STATE_UNKNOWN),
        OK(1, FORUM_HEALTH_STATE_OK),
        WARNING(4, FORUM_HEALTH_STATE_WARNING),
        CRITICAL(6, FORUM_HEALTH_STATE_CRITICAL);

        final int value;
        final String name;

        STATE(int value, String name) {
            this.value = value;
            this.name = name;
        }

    }

    private final MqttMessageSender messageSender;
    private final String moduleName;
    /**
     * Reflects the outcome of the last send, not the last request, since only the send callbacks
     * change it.
     */
    private STATE state;

    public HealthState(MqttMessageSender messageSender, String moduleName) {
        this.messageSender = messageSender;
        this.moduleName = moduleName;
        this.state = STATE.UNKNOWN;
    }

    // Global MQTTClientOptions for Will options of MQTT connection
    public static MqttClientOptions createWillOptions(String moduleName) {
        MqttClientOptions options = new MqttClientOptions();
        options.setWillFlag(true);
        options.setWillQoS(MqttQoS.EXACTLY_ONCE.value());
        options.setWillRetain(true);
        options.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);

        //  Will HealthState message related to moduleName
        var will_healthstate_entry = createAddress(moduleName);
        // Send the Warning status when connection is lost until new change takes effect.
        var message = constructPayload(FORUM_HEALTH_STATE_WARNING, STATE.WARNING, false);

        // The will payload is built once when the options are made, so its timestamp is the empty
        // string.
        options.setWillMessage(message);
        options.setWillTopic(will_healthstate_entry);

        return options;
    }

    public Future<Void> start() {
        LOGGER.debug("Starting health-state connection");
        return messageSender.connectToBroker();
    }

    public Future<Void> setOk() {
        return setState(HealthState.STATE.OK);
    }

    public Future<Void> setWarning() {
        return setState(HealthState.STATE.WARNING);
    }

    public Future<Void> setError() {
        return setState(HealthState.STATE.CRITICAL);
    }

    public Future<Void> setState(STATE state) {
        // UNKNOWN is refused without sending anything; the state becomes UNKNOWN only after a
        // failed send.
        if (HealthState.STATE.UNKNOWN == state) {
            return Future.failedFuture(String.format("Cannot set health-state to %s", state));
        }
        LOGGER.debug("Setting health-state to {0}", state.name);

        var address = createAddress(moduleName);
        var payload = constructPayload(state.name, state);
        // Uses the retained overload of send, so the broker keeps the latest state for later
        // subscribers.
        return messageSender.send(address, payload)
                .onSuccess(result -> this.state = state)
                .onFailure(failure -> {
                    var failureState = STATE.UNKNOWN;
                    LOGGER.error("Cannot set health-state to {0}. Considering as {0}", failure, failureState);
                    this.state = failureState;
                });
    }

    private static String createAddress(String moduleName) {
        return MQTT_HEALTH_STATE_ADDRESS.replace("{{module_name}}", moduleName);
    }

    private static String constructPayload(String forumHealthState, STATE state) {
        return constructPayload(forumHealthState, state, true);
    }

    // The timestamp is left empty when setTimestamp is false
    private static String constructPayload(String forumHealthState, STATE state, boolean setTimestamp) {

        String timestamp = "";
        if (setTimestamp) {
            timestamp = Long.toString(Instant.now().getEpochSecond());
        }
        // Example: setState(OK) sends {"event":"changed","severity":"ok","timestamp":"<current
        // epoch seconds>","value":1}; the byte cast fits the ids 0 to 6.
        return new JsonObject().put(PAYLOAD_EVENT_ID_TAG, MQTT_HEALTH_STATE_EVENT)
                .put(PAYLOAD_EVENT_SEVERITY_TAG, forumHealthState)
                .put(PAYLOAD_EVENT_TIMESTAMP_TAG, timestamp)
                .put(PAYLOAD_EVENT_VALUE_TAG, (byte) state.value)
                .toString();
    }

    public HealthState.STATE getState() {
        return state;
    }

    /**
     * False while UNKNOWN, WARNING or CRITICAL, including before the first successful send.
     */
    public boolean isOk() {
        return this.state == STATE.OK;
    }
}
