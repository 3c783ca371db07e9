package CyvoNex.Data;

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
 * The fields with Optional getters are omitted when null. remoteId, timestamp and content use
 * plain getters.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "remoteId",
    "contentType",
    "cewsVersion",
    "timestamp",
    "content"
})
public class ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage {

    /**
     * This is the device identifier target of the message.
     * The device id is the same as the one used to register with ETP.
     * 
     */
    @JsonProperty("remoteId")
    @JsonPropertyDescription("This is the device identifier target of the message.\nThe device id is the same as the one used to register with ETP.")
    private String remoteId;
    /**
     * Type of content carried by the message.
     * Used by ETP to route messages.
     * 
     * Possible values:
     * 
     * * data
     * 
     */
    @JsonProperty("contentType")
    @JsonPropertyDescription("Type of content carried by the message.\nUsed by ETP to route messages.\n\nPossible values:\n\n* data")
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType contentType= ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType.fromValue("data");
    /**
     * Version of message specification used by this structure (ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Data/Message).
     * 
     */
    @JsonProperty("cewsVersion")
    @JsonPropertyDescription("Version of message specification used by this structure (ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Data/Message).")
    private String cewsVersion= "3.0.0";
    /**
     * Timestamp for the message according to RFC3339
     * 
     */
    @JsonProperty("timestamp")
    @JsonPropertyDescription("Timestamp for the message according to RFC3339")
    private String timestamp;
    /**
     * Content of the message
     * 
     */
    @JsonProperty("content")
    @JsonPropertyDescription("Content of the message")
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent content;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage() {
    }

    // Overrides every default, including contentType and cewsVersion; null arguments are stored as
    // null.
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage(String remoteId, ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType contentType, String cewsVersion, String timestamp, ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent content) {
        this.remoteId = remoteId;
        this.contentType = contentType;
        this.cewsVersion = cewsVersion;
        this.timestamp = timestamp;
        this.content = content;
    }

    /**
     * This is the device identifier target of the message.
     * The device id is the same as the one used to register with ETP.
     * 
     */
    @JsonProperty("remoteId")
    public String getRemoteId() {
        // This is a plain getter, yet a null remoteId is still left out of the output under
        // NON_ABSENT.
        return remoteId;
    }

    /**
     * This is the device identifier target of the message.
     * The device id is the same as the one used to register with ETP.
     * 
     */
    @JsonProperty("remoteId")
    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * Type of content carried by the message.
     * Used by ETP to route messages.
     * 
     * Possible values:
     * 
     * * data
     * 
     */
    @JsonProperty("contentType")
    public Optional<ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType> getContentType() {
        // Empty only when contentType was set to null, since the field starts as DATA.
        return Optional.ofNullable(contentType);
    }

    /**
     * Type of content carried by the message.
     * Used by ETP to route messages.
     * 
     * Possible values:
     * 
     * * data
     * 
     */
    @JsonProperty("contentType")
    public void setContentType(ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType contentType) {
        // Jackson calls setters only for keys present in the input, so a message without
        // contentType keeps DATA from the field initializer.
        this.contentType= contentType;
    }

    /**
     * Version of message specification used by this structure (ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Data/Message).
     * 
     */
    @JsonProperty("cewsVersion")
    public Optional<String> getCewsVersion() {
        // Empty only after an explicit null, since the field starts as "3.0.0".
        return Optional.ofNullable(cewsVersion);
    }

    /**
     * Version of message specification used by this structure (ESX/EDM/Protocol/Specific/CloudMessaging/CyvoNex/Data/Message).
     * 
     */
    @JsonProperty("cewsVersion")
    public void setCewsVersion(String cewsVersion) {
        // Input without cewsVersion keeps "3.0.0". Any string is accepted and compared as text, so
        // "3.0" and "3.0.0" are unequal.
        this.cewsVersion = cewsVersion;
    }

    /**
     * Timestamp for the message according to RFC3339
     * 
     */
    @JsonProperty("timestamp")
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Timestamp for the message according to RFC3339
     * 
     */
    @JsonProperty("timestamp")
    public void setTimestamp(String timestamp) {
        // Stored as given. Nothing checks that it is RFC3339.
        this.timestamp = timestamp;
    }

    /**
     * Content of the message
     * 
     */
    @JsonProperty("content")
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent getContent() {
        // Returns the stored object, so edits through it change this message and its hash.
        return content;
    }

    /**
     * Content of the message
     * 
     */
    @JsonProperty("content")
    public void setContent(ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent content) {
        this.content = content;
    }

    // Uses all five fields in the same set equals compares. Any field added to the message must be
    // added to both.
    @Override
    public int hashCode() {
        int result = 1;
        // contentType is an enum whose hashCode is identity-based, so the result can differ
        // between JVM runs. The field order here differs from the JSON order; only a fixed order
        // matters.
        result = ((result* 31)+((this.contentType == null)? 0 :this.contentType.hashCode()));
        result = ((result* 31)+((this.cewsVersion == null)? 0 :this.cewsVersion.hashCode()));
        result = ((result* 31)+((this.content == null)? 0 :this.content.hashCode()));
        result = ((result* 31)+((this.remoteId == null)? 0 :this.remoteId.hashCode()));
        result = ((result* 31)+((this.timestamp == null)? 0 :this.timestamp.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage) == false) {
            return false;
        }
        ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage rhs = ((ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessage) other);
        return (((((((this.contentType == rhs.contentType)||((this.contentType!= null)&&this.contentType.equals(rhs.contentType)))&&((this.cewsVersion == rhs.cewsVersion)||((this.cewsVersion!= null)&&this.cewsVersion.equals(rhs.cewsVersion))))&&((this.content == rhs.content)||((this.content!= null)&&this.content.equals(rhs.content))))&&((this.remoteId == rhs.remoteId)||((this.remoteId!= null)&&this.remoteId.equals(rhs.remoteId))))&&((this.timestamp == rhs.timestamp)||((this.timestamp!= null)&&this.timestamp.equals(rhs.timestamp)))));
    }
    public enum ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType {

        /**
         * "data" is what goes on the wire. The constant name DATA is never written.
         */
        DATA("data");
        private final String value;
        /**
         * Built in the static block for the same reason as the $schema map: enum constructors
         * cannot refer to static fields.
         */
        private final static Map<String, ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType> CONSTANTS = new HashMap<String, ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType>();

        static {
            for (ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType(String value) {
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
         * Accepts only the exact string "data", lower case; other values throw
         * IllegalArgumentException.
         */
        @JsonCreator
        public static ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType fromValue(String value) {
            // fromValue(null) throws too, since HashMap.get(null) finds no entry.
            ESXEDMProtocolSpecificCloudMessagingCyvoNexDataMessageContentType constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
