/*
 * Holds one message that closes a dialog, with five properties that Jackson maps to snake_case
 * JSON keys in a fixed order. Under NON_ABSENT, fields left null are left out of the output.
 * Action and Status are written as their lowercase wire strings through @JsonValue. They are read
 * back through the @JsonCreator lookups, which reject any other string. equals and hashCode both
 * cover the same five fields, and treat null as a value of its own.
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
import java.util.Optional;

/**
 * Message closing a dialog on a commissioning notice topic
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "correlation_data",
    "action",
    "timestamp",
    "status",
    "context"
})
public class End {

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
    private End.Action action;
    /**
     * Timestamp of the message in epoch seconds
     */
    @JsonProperty("timestamp")
    @JsonPropertyDescription("Timestamp of the message in epoch seconds")
    private String timestamp;
    /**
     * Result of the dialog
     */
    @JsonProperty("status")
    @JsonPropertyDescription("Result of the dialog")
    private End.Status status;
    /**
     * Additional information on the result
     */
    @JsonProperty("context")
    @JsonPropertyDescription("Additional information on the result")
    private Context context;

    /**
     * No args constructor for use in serialization
     * 
     */
    public End() {
    }

    // Assigns all five fields as given, with no checks, so any of them may be null; a null field
    // is then left out when the message is serialized.
    public End(String correlationData, End.Action action, String timestamp, End.Status status, Context context) {
        super();
        this.correlationData = correlationData;
        this.action = action;
        this.timestamp = timestamp;
        this.status = status;
        this.context = context;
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
    public End.Action getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(End.Action action) {
        this.action = action;
    }

    @JsonProperty("timestamp")
    public String getTimestamp() {
        return timestamp;
    }

    @JsonProperty("timestamp")
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("status")
    public End.Status getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(End.Status status) {
        this.status = status;
    }

    // Unlike the other getters, this one never returns null: an unset context comes back as
    // Optional.empty().
    @JsonProperty("context")
    public Optional<Context> getContext() {
        return Optional.ofNullable(context);
    }

    @JsonProperty("context")
    public void setContext(Context context) {
        this.context = context;
    }

    // Folds the fields in declaration order as result*31 + hash, counting a null field as 0. For
    // example, with all fields null the result is 1*31 five times, which is 28629151.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.correlationData == null)? 0 :this.correlationData.hashCode()));
        result = ((result* 31)+((this.action == null)? 0 :this.action.hashCode()));
        result = ((result* 31)+((this.timestamp == null)? 0 :this.timestamp.hashCode()));
        result = ((result* 31)+((this.status == null)? 0 :this.status.hashCode()));
        result = ((result* 31)+((this.context == null)? 0 :this.context.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof End) == false) {
            return false;
        }
        End rhs = ((End) other);
        // Two fields match when they are the same reference (which covers both being null) or when
        // the left one is non-null and equals the right one. This keeps equality in step with
        // hashCode over the same five fields.
        return ((((((this.correlationData == rhs.correlationData)||((this.correlationData!= null)&&this.correlationData.equals(rhs.correlationData)))&&((this.action == rhs.action)||((this.action!= null)&&this.action.equals(rhs.action))))&&((this.timestamp == rhs.timestamp)||((this.timestamp!= null)&&this.timestamp.equals(rhs.timestamp))))&&((this.status == rhs.status)||((this.status!= null)&&this.status.equals(rhs.status))))&&((this.context == rhs.context)||((this.context!= null)&&this.context.equals(rhs.context))));
    }

    // Has a single constant, whose wire value is "end".
    public enum Action {

        END("end");
        private final String value;
        /**
         * Enum constants are built before the static block runs, so values() is complete when the
         * block fills this map from wire string to constant.
         */
        private final static Map<String, End.Action> CONSTANTS = new HashMap<String, End.Action>();

        static {
            for (End.Action c: values()) {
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

        /**
         * The lookup is exact and case-sensitive: "end" gives END, while "END", an unknown string
         * or null throws IllegalArgumentException. Jackson calls this method when it reads JSON,
         * so an unknown action makes the whole read fail.
         */
        @JsonCreator
        public static End.Action fromValue(String value) {
            End.Action constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    // Has two outcomes, "success" and "aborted", mapped to and from JSON the same way as Action.
    public enum Status {

        SUCCESS("success"),
        ABORTED("aborted");
        private final String value;
        private final static Map<String, End.Status> CONSTANTS = new HashMap<String, End.Status>();

        static {
            for (End.Status c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Status(String value) {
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

        /**
         * Same lookup as Action.fromValue: "aborted" gives ABORTED, while "failed" or null throws
         * IllegalArgumentException.
         */
        @JsonCreator
        public static End.Status fromValue(String value) {
            End.Status constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
