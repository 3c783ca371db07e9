/*
 * Wraps an email message in an envelope that pairs it with a $schema tag naming the message
 * schema. Jackson writes $schema first, then message, and leaves out either one when it is null. A
 * new instance starts with $schema set to the enum's only constant, so callers normally supply
 * just the message, through setMessage or the two-argument constructor. The nested enum holds that
 * one allowed schema string and converts it in both directions for Jackson. equals and hashCode
 * cover both fields and delegate to the message's own equals and hashCode, which compare all five
 * of its fields.
 */
package CyvoNex.Email;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "$schema",
    "message"
})
public class ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage {

    /**
     * The schema corresponding to the message
     * 
     * Possible values:
     * 
     * * ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Email/CewsMessage
     * 
     */
    @JsonProperty("$schema")
    @JsonPropertyDescription("The schema corresponding to the message\n\nPossible values:\n\n* ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Email/CewsMessage")
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema $schema= ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema.fromValue("ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Email/CewsMessage");
    // This field has no default, so an instance built with the no-argument constructor has no
    // message key in its JSON until setMessage is called.
    @JsonProperty("message")
    @JsonPropertyDescription("Specific properties of a email notification CEWS message.")
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage message;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage() {
    }

    // This replaces the $schema default, so passing null clears it: get$schema then returns
    // Optional.empty() and the key is left out of the output.
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage(ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema $schema, ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage message) {
        this.$schema = $schema;
        this.message = message;
    }

    /**
     * The schema corresponding to the message
     * 
     * Possible values:
     * 
     * * ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Email/CewsMessage
     * 
     */
    @JsonProperty("$schema")
    public Optional<ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema> get$schema() {
        // Callers get Optional.empty() rather than null once $schema has been cleared through the
        // constructor or setter.
        return Optional.ofNullable($schema);
    }

    /**
     * The schema corresponding to the message
     * 
     * Possible values:
     * 
     * * ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Email/CewsMessage
     * 
     */
    @JsonProperty("$schema")
    public void set$schema(ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema $schema) {
        // Any constant of the enum can be stored here; with only one constant, the choice is
        // between that constant and null.
        this.$schema = $schema;
    }

    @JsonProperty("message")
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage getMessage() {
        // Returns the bare reference, which is null until a message is set.
        return message;
    }

    @JsonProperty("message")
    public void setMessage(ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage message) {
        this.message = message;
    }

    // An enum's hashCode is its identity hash, so the value from this method can differ between
    // JVM runs and should not be stored or compared across processes.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.$schema == null)? 0 :this.$schema.hashCode()));
        result = ((result* 31)+((this.message == null)? 0 :this.message.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage) == false) {
            return false;
        }
        ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage rhs = ((ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage) other);
        // Both fields use the same null-safe test: both sides are the same reference, or this side
        // is non-null and equal to the other.
        return (((this.$schema == rhs.$schema)||((this.$schema!= null)&&this.$schema.equals(rhs.$schema)))&&((this.message == rhs.message)||((this.message!= null)&&this.message.equals(rhs.message))));
    }

    // Jackson serializes and parses this enum by its value string, not by the constant name.
    public enum ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema {

        /**
         * The JSON uses only the string argument, so renaming the constant does not change the
         * JSON. Changing the string would change the JSON and would make the $schema field default
         * throw, since that default looks up this exact text every time an instance is created.
         */
        ESX_EDM_PROTOCOL_SPECIFIC_CLOUD_MESSAGING_DEVICE_TO_CLOUD_EMAIL_CEWS_MESSAGE("ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Email/CewsMessage");
        private final String value;
        private final static Map<String, ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema> CONSTANTS = new HashMap<String, ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema>();

        static {
            // The static block runs after all constants exist and CONSTANTS has been created,
            // which the constructor cannot rely on.
            for (ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema(String value) {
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
         * Only the exact schema string resolves; any other text, or null, throws
         * IllegalArgumentException with the given value as its message.
         */
        @JsonCreator
        public static ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema fromValue(String value) {
            ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
