/*
 * Jackson writes the fields in the order version, then evt, and leaves out any that are null. Both
 * fields start null, and nothing requires them: the getters return Optional and the setters accept
 * null.
 */
package CyvoNex.Event;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * Event content: the CEWS content version and the event data.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "version",
    "evt"
})
public class ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent {

    /**
     * Version of the CEWS content
     * 
     */
    @JsonProperty("version")
    @JsonPropertyDescription("Version of the CEWS content")
    private String version;
    /**
     * Event Data
     * 
     */
    @JsonProperty("evt")
    @JsonPropertyDescription("Event Data")
    private ESXEDMLegacyEventCewsV1Evt evt;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent() {
    }

    // Stores the arguments as given; null is allowed.
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent(String version, ESXEDMLegacyEventCewsV1Evt evt) {
        this.version = version;
        this.evt = evt;
    }

    @JsonProperty("version")
    public Optional<String> getVersion() {
        // Returns empty rather than null when no version was set, so callers must unwrap it.
        return Optional.ofNullable(version);
    }

    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    @JsonProperty("evt")
    public Optional<ESXEDMLegacyEventCewsV1Evt> getEvt() {
        return Optional.ofNullable(evt);
    }

    @JsonProperty("evt")
    public void setEvt(ESXEDMLegacyEventCewsV1Evt evt) {
        this.evt = evt;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With version "1" and evt null, the hash is 1*31 + "1".hashCode() (49) = 80, then 80*31 +
        // 0 = 2480.
        result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
        result = ((result* 31)+((this.evt == null)? 0 :this.evt.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent) == false) {
            return false;
        }
        ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent rhs = ((ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent) other);
        // Both fields use the null-tolerant test, so two contents with both fields null are equal,
        // and evt comparison is delegated to that type's own equals.
        return (((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version)))&&((this.evt == rhs.evt)||((this.evt!= null)&&this.evt.equals(rhs.evt))));
    }

}
