/*
 * Wraps one event message under a fixed schema tag so that Jackson writes it as a JSON object with
 * "$schema" first and "message" second. The nested enum converts between the single allowed schema
 * string and its constant: value() supplies the JSON text, and fromValue() turns text back into
 * the constant and rejects anything else. The no-argument constructor keeps the default schema,
 * while the two-argument constructor replaces it with whatever it is given.
 */
package CyvoNex.Event;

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
 * NON_ABSENT drops null fields and empty Optionals, so a missing schema or message leaves its key
 * out of the JSON instead of writing null.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "$schema",
    "message"
})
public class ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage {

    /**
     * The schema corresponding to the message
     * 
     * Possible values:
     * 
     * * ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Event/CewsMessage
     * 
     */
    @JsonProperty("$schema")
    @JsonPropertyDescription("The schema corresponding to the message\n\nPossible values:\n\n* ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Event/CewsMessage")
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema $schema= ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema.fromValue("ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Event/CewsMessage");
    @JsonProperty("message")
    @JsonPropertyDescription("Specific properties of a event CEWS message.")
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage message;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage() {
    }

    // Passing null for $schema here discards the default that the field initializer set.
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage(ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema $schema, ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage message) {
        this.$schema = $schema;
        this.message = message;
    }

    /**
     * The schema corresponding to the message
     * 
     * Possible values:
     * 
     * * ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Event/CewsMessage
     * 
     */
    @JsonProperty("$schema")
    public Optional<ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema> get$schema() {
        return Optional.ofNullable($schema);
    }

    /**
     * The schema corresponding to the message
     * 
     * Possible values:
     * 
     * * ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Event/CewsMessage
     * 
     */
    @JsonProperty("$schema")
    public void set$schema(ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema $schema) {
        this.$schema = $schema;
    }

    @JsonProperty("message")
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage message) {
        this.message = message;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Null fields count as 0, so with both fields null the result is 1*31+0 = 31, then 31*31+0
        // = 961.
        result = ((result* 31)+((this.$schema == null)? 0 :this.$schema.hashCode()));
        result = ((result* 31)+((this.message == null)? 0 :this.message.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage) == false) {
            return false;
        }
        ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage rhs = ((ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage) other);
        // A field matches when both references are identical, which covers both being null, or
        // when this side is non-null and equals the other side; this agrees with hashCode counting
        // null as 0.
        return (((this.$schema == rhs.$schema)||((this.$schema!= null)&&this.$schema.equals(rhs.$schema)))&&((this.message == rhs.message)||((this.message!= null)&&this.message.equals(rhs.message))));
    }

    public enum ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema {

        ESX_EDM_PROTOCOL_SPECIFIC_CLOUD_MESSAGING_DEVICE_TO_CLOUD_EVENT_CEWS_MESSAGE("ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Event/CewsMessage");
        private final String value;
        /**
         * Filled by the static block below; enum constants are created before that block runs, so
         * values() already holds every constant.
         */
        private final static Map<String, ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema> CONSTANTS = new HashMap<String, ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema>();

        static {
            for (ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Jackson writes this string rather than the constant name, and it is the same text that
         * fromValue accepts back.
         */
        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * A value not in CONSTANTS throws IllegalArgumentException carrying that value. This
         * includes null, because HashMap.get(null) returns null here. Reading unknown "$schema"
         * text therefore fails instead of yielding a null schema.
         */
        @JsonCreator
        public static ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema fromValue(String value) {
            ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
