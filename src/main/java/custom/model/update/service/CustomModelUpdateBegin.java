/*
 * Jackson-mapped begin message of a model update: a correlation_data key, an action that can only
 * be "begin", and Parameters naming the devices plus optional measurement and alarm changes as
 * CustomModelModelDataPointsSuffixes. Reading JSON goes through Action.fromValue, so a message
 * whose action is any other string fails to deserialize instead of producing an object. Equality
 * and hashing walk down through Parameters and the suffix objects, so two messages are equal only
 * when every nested list matches in order. CustomModelUpdateEnd repeats the correlation_data field
 * without parameters.
 */
package custom.model.update.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Begin message of a custom device model update
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "correlation_data",
    "action",
    "parameters"
})
public class CustomModelUpdateBegin {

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
    private CustomModelUpdateBegin.Action action;
    /**
     * Devices and data points of the update
     */
    @JsonProperty("parameters")
    @JsonPropertyDescription("Devices and data points of the update")
    private CustomModelUpdateBegin.Parameters parameters;

    /**
     * No args constructor for use in serialization
     * 
     */
    public CustomModelUpdateBegin() {
    }

    // Stores all three references as given; a null action is allowed here, and reading JSON that
    // lacks the action key also leaves it null.
    public CustomModelUpdateBegin(String correlationData, CustomModelUpdateBegin.Action action, CustomModelUpdateBegin.Parameters parameters) {
        super();
        this.correlationData = correlationData;
        this.action = action;
        this.parameters = parameters;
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
    public CustomModelUpdateBegin.Action getAction() {
        return action;
    }

    @JsonProperty("action")
    public void setAction(CustomModelUpdateBegin.Action action) {
        this.action = action;
    }

    @JsonProperty("parameters")
    public CustomModelUpdateBegin.Parameters getParameters() {
        return parameters;
    }

    @JsonProperty("parameters")
    public void setParameters(CustomModelUpdateBegin.Parameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.correlationData == null)? 0 :this.correlationData.hashCode()));
        // Enum hashCode is Object's identity hash, so this value, and the hash of the whole
        // message, can differ between JVM runs even for equal messages; do not persist it.
        result = ((result* 31)+((this.action == null)? 0 :this.action.hashCode()));
        result = ((result* 31)+((this.parameters == null)? 0 :this.parameters.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof CustomModelUpdateBegin) == false) {
            return false;
        }
        CustomModelUpdateBegin rhs = ((CustomModelUpdateBegin) other);
        // Action is compared with equals, which for enums is identity, so this part holds only for
        // the same constant or for two nulls.
        return ((((this.correlationData == rhs.correlationData)||((this.correlationData!= null)&&this.correlationData.equals(rhs.correlationData)))&&((this.action == rhs.action)||((this.action!= null)&&this.action.equals(rhs.action))))&&((this.parameters == rhs.parameters)||((this.parameters!= null)&&this.parameters.equals(rhs.parameters))));
    }

    // The quoted wire string is what MqttMessageHandler searches for in the raw payload.
    public enum Action {

        /**
         * With a single constant, any action read from JSON is the text "begin".
         */
        BEGIN("begin");
        private final String value;
        private final static Map<String, CustomModelUpdateBegin.Action> CONSTANTS = new HashMap<String, CustomModelUpdateBegin.Action>();

        static {
            // The map is filled here and not in the constructor because an enum constructor may
            // not touch the enum's static fields; by this point every constant exists.
            for (CustomModelUpdateBegin.Action c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private Action(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the wire text, so string concatenation and logging show "begin", not
            // "BEGIN".
            return this.value;
        }

        @JsonValue
        public String value() {
            return this.value;
        }

        @JsonCreator
        public static CustomModelUpdateBegin.Action fromValue(String value) {
            // Exact, case-sensitive lookup: "begin" returns BEGIN, while "Begin" or null is not
            // found and throws IllegalArgumentException carrying the input text.
            CustomModelUpdateBegin.Action constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

    /**
     * Devices whose model is updated, with the changed measurements and alarms
     */
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    @JsonPropertyOrder({
        "devices",
        "measurements",
        "alarms"
    })
    public static class Parameters {

        /**
         * Identifiers of the updated devices
         */
        @JsonProperty("devices")
        @JsonPropertyDescription("Identifiers of the updated devices")
        private List<String> devices = new ArrayList<String>();
        /**
         * Changed measurements
         */
        @JsonProperty("measurements")
        @JsonPropertyDescription("Changed measurements")
        private CustomModelModelDataPointsSuffixes measurements;
        /**
         * Changed alarms
         */
        @JsonProperty("alarms")
        @JsonPropertyDescription("Changed alarms")
        private CustomModelModelDataPointsSuffixes alarms;

        /**
         * No args constructor for use in serialization
         * 
         */
        public Parameters() {
        }

        // Stores all references as given; passing null devices replaces the default empty list,
        // and getDevices then returns null since it has no Optional wrapper.
        public Parameters(List<String> devices, CustomModelModelDataPointsSuffixes measurements, CustomModelModelDataPointsSuffixes alarms) {
            super();
            this.devices = devices;
            this.measurements = measurements;
            this.alarms = alarms;
        }

        @JsonProperty("devices")
        public List<String> getDevices() {
            return devices;
        }

        @JsonProperty("devices")
        public void setDevices(List<String> devices) {
            this.devices = devices;
        }

        @JsonProperty("measurements")
        public Optional<CustomModelModelDataPointsSuffixes> getMeasurements() {
            // Measurements and alarms have no default, so these return empty until set, unlike the
            // devices list, which starts as an empty ArrayList.
            return Optional.ofNullable(measurements);
        }

        @JsonProperty("measurements")
        public void setMeasurements(CustomModelModelDataPointsSuffixes measurements) {
            this.measurements = measurements;
        }

        @JsonProperty("alarms")
        public Optional<CustomModelModelDataPointsSuffixes> getAlarms() {
            return Optional.ofNullable(alarms);
        }

        @JsonProperty("alarms")
        public void setAlarms(CustomModelModelDataPointsSuffixes alarms) {
            this.alarms = alarms;
        }

        @Override
        public int hashCode() {
            int result = 1;
            result = ((result* 31)+((this.devices == null)? 0 :this.devices.hashCode()));
            result = ((result* 31)+((this.measurements == null)? 0 :this.measurements.hashCode()));
            result = ((result* 31)+((this.alarms == null)? 0 :this.alarms.hashCode()));
            return result;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if ((other instanceof Parameters) == false) {
                return false;
            }
            Parameters rhs = ((Parameters) other);
            // A message with no alarms object differs from one whose alarms object holds three
            // empty lists, since null matches only null.
            return ((((this.devices == rhs.devices)||((this.devices!= null)&&this.devices.equals(rhs.devices)))&&((this.measurements == rhs.measurements)||((this.measurements!= null)&&this.measurements.equals(rhs.measurements))))&&((this.alarms == rhs.alarms)||((this.alarms!= null)&&this.alarms.equals(rhs.alarms))));
        }

    }

}
