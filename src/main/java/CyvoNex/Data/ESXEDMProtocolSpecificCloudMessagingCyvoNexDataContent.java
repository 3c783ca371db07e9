/*
 * Holds the optional data payload of a message under the single JSON key "data", with equality and
 * hashing based on that payload alone.
 */
package CyvoNex.Data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * A null data leaves the output object with no data key.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "data"
})
public class ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent {

    // With no default, a no-argument instance starts with null data.
    @JsonProperty("data")
    @JsonPropertyDescription("")
    private ESXEDMLegacyDataCewsV2Data data;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent() {
    }

    // Stores data as given; null is allowed.
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent(ESXEDMLegacyDataCewsV2Data data) {
        this.data = data;
    }

    @JsonProperty("data")
    public Optional<ESXEDMLegacyDataCewsV2Data> getData() {
        // Wraps null in Optional.empty, so callers never receive null from this getter.
        return Optional.ofNullable(data);
    }

    @JsonProperty("data")
    public void setData(ESXEDMLegacyDataCewsV2Data data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: null data gives 31; otherwise the result is 31 plus the payload's own hash.
        result = ((result* 31)+((this.data == null)? 0 :this.data.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent) == false) {
            return false;
        }
        ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent rhs = ((ESXEDMProtocolSpecificCloudMessagingCyvoNexDataContent) other);
        // Two instances with null data are equal; otherwise the payloads' equals decides.
        return ((this.data == rhs.data)||((this.data!= null)&&this.data.equals(rhs.data)));
    }

}
