/*
 * Jackson-mapped end message of a model update, holding only the correlation_data key and an
 * action limited to "end". Its Action enum is a separate type from CustomModelUpdateBegin.Action,
 * so BEGIN never equals END and "begin" is rejected when read as this action.
 */
package custom.model.update.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * End message of a custom device model update
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "correlation_data",
    "action"
})
public class CustomModelUpdateEnd {

    /**
     * Key identifying the update dialog
     */
    @JsonProperty("correlation_data")
    @JsonPropertyDescription("Key identifying the update dialog")
    private String correlationData;
    /**
     * Action of the message
     */
    @JsonProperty("action")
    @JsonPropertyDescription("Action of the message")
    private CustomModelUpdateEnd.Action action;

    /**
     * No args constructor for use in serialization
     * 
     */
    public CustomModelUpdateEnd() {
    }

    // Either argument may be null; reading JSON that lacks the action key also leaves the action
    // null.
    public CustomModelUpdateEnd(String correlationData, CustomModelUpdateEnd.Action action) {
        super();
        this.correlationData = correlationData;
        this.action = action;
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
    public CustomModelUpdateEnd.Action getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(CustomModelUpdateEnd.Action action) {
        this.action = action;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.correlationData == null)? 0 :this.correlationData.hashCode()));
        // With both fields null this gives 31*31 = 961; a set action adds its identity hash, which
        // changes between JVM runs.
        result = ((result* 31)+((this.action == null)? 0 :this.action.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof CustomModelUpdateEnd) == false) {
            return false;
        }
        CustomModelUpdateEnd rhs = ((CustomModelUpdateEnd) other);
        // Two end messages with the same correlation key are equal only when both actions are END
        // or both are null.
        return (((this.correlationData == rhs.correlationData)||((this.correlationData!= null)&&this.correlationData.equals(rhs.correlationData)))&&((this.action == rhs.action)||((this.action!= null)&&this.action.equals(rhs.action))));
    }

    public enum Action {

        END("end");
        private final String value;
        private final static Map<String, CustomModelUpdateEnd.Action> CONSTANTS = new HashMap<String, CustomModelUpdateEnd.Action>();

        static {
            // Filled after all constants are built, since an enum constructor cannot write to the
            // enum's own static map.
            for (CustomModelUpdateEnd.Action c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Action(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Gives the wire text "end", the same string that value() writes to JSON.
            return this.value;
        }

        @JsonValue
        public String value() {
            return this.value;
        }

        @JsonCreator
        public static CustomModelUpdateEnd.Action fromValue(String value) {
            // Case-sensitive: "END" or null is not in the map and throws IllegalArgumentException
            // with the input as its message, which makes reading the message fail.
            CustomModelUpdateEnd.Action constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
