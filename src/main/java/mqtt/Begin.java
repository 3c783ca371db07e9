/*
 * Models the message that opens a dialog: a correlation key, the fixed action "begin" and a
 * timestamp, mapped to and from the JSON keys "correlation_data", "action" and "timestamp".
 * Getters return the fields as stored, null included, and the NON_ABSENT rule leaves null fields
 * out when writing. A message whose action is any string other than "begin" fails to deserialize
 * through Action.fromValue.
 */
package mqtt;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Message opening a dialog on a commissioning notice topic
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "correlation_data",
    "action",
    "timestamp"
})
public class Begin {

    /**
     * Key identifying the dialog
     */
    @JsonProperty("correlation_data")
    @JsonPropertyDescription("Key identifying the dialog")
    private String correlationData;
    /**
     * Action of the message
     */
    @JsonProperty("action")
    @JsonPropertyDescription("Action of the message")
    private Begin.Action action;
    /**
     * Timestamp of the message in epoch seconds
     */
    @JsonProperty("timestamp")
    @JsonPropertyDescription("Timestamp of the message in epoch seconds")
    private String timestamp;

    /**
     * No args constructor for use in serialization
     * 
     */
    public Begin() {
    }

    // Fields are stored as given; nothing checks that the timestamp holds digits or that the
    // correlation key is non-empty.
    public Begin(String correlationData, Begin.Action action, String timestamp) {
        super();
        this.correlationData = correlationData;
        this.action = action;
        this.timestamp = timestamp;
    }

    @JsonProperty("correlation_data")
    public String getCorrelationData() {
        return correlationData;
    }

    @JsonProperty("correlation_data")
    public void setCorrelationData(String correlationData) {
        this.correlationData = correlationData;
    }

    @JsonProperty("action")
    public Begin.Action getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(Begin.Action action) {
        this.action = action;
    }

    @JsonProperty("timestamp")
    public String getTimestamp() {
        // The timestamp stays a string, so callers needing a number must parse it themselves, e.g.
        // Long.parseLong("12345").
        return timestamp;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Folds the three fields in declaration order; with all of them null the result is 31^3 =
        // 29791.
        result = ((result* 31)+((this.correlationData == null)? 0 :this.correlationData.hashCode()));
        result = ((result* 31)+((this.action == null)? 0 :this.action.hashCode()));
        result = ((result* 31)+((this.timestamp == null)? 0 :this.timestamp.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Begin) == false) {
            return false;
        }
        Begin rhs = ((Begin) other);
        // Two messages match only if the correlation key, action and timestamp all match, so the
        // same dialog key sent at different times gives unequal objects.
        return ((((this.correlationData == rhs.correlationData)||((this.correlationData!= null)&&this.correlationData.equals(rhs.correlationData)))&&((this.action == rhs.action)||((this.action!= null)&&this.action.equals(rhs.action))))&&((this.timestamp == rhs.timestamp)||((this.timestamp!= null)&&this.timestamp.equals(rhs.timestamp))));
    }

    public enum Action {

        /**
         * Sole constant; its wire string is the lower-case "begin".
         */
        BEGIN("begin");
        private final String value;
        private final static Map<String, Begin.Action> CONSTANTS = new HashMap<String, Begin.Action>();

        static {
            // Runs after the constant is created, because an enum constructor may not write to
            // this static map.
            for (Begin.Action c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Action(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        @JsonValue
        public String value() {
            return this.value;
        }

        @JsonCreator
        public static Begin.Action fromValue(String value) {
            // Exact match only: "begin" maps to BEGIN, while "Begin", "BEGIN" or null throw
            // IllegalArgumentException.
            Begin.Action constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
