/*
 * Holds the content section of an email message: a single optional emailNotification object, which
 * Jackson reads and writes under that key. The getter wraps the field in Optional, while the
 * constructor and setter take the bare value. equals and hashCode rest entirely on the
 * emailNotification's own equals and hashCode.
 */
package CyvoNex.Email;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * A null email notification leaves the output object with no emailNotification key.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "emailNotification"
})
public class ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent {

    @JsonProperty("emailNotification")
    @JsonPropertyDescription("")
    private ESXEDMLegacyEmailNotificationCewsV2EmailNotification emailNotification;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent() {
    }

    // Stores emailNotification as given; null is allowed.
    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent(ESXEDMLegacyEmailNotificationCewsV2EmailNotification emailNotification) {
        this.emailNotification = emailNotification;
    }

    @JsonProperty("emailNotification")
    public Optional<ESXEDMLegacyEmailNotificationCewsV2EmailNotification> getEmailNotification() {
        // Callers get Optional.empty() instead of null when no notification has been set.
        return Optional.ofNullable(emailNotification);
    }

    @JsonProperty("emailNotification")
    public void setEmailNotification(ESXEDMLegacyEmailNotificationCewsV2EmailNotification emailNotification) {
        // Stores the reference without copying, so later changes to that object show through this
        // content.
        this.emailNotification = emailNotification;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With no notification, the hash is 1*31 + 0 = 31.
        result = ((result* 31)+((this.emailNotification == null)? 0 :this.emailNotification.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent) == false) {
            return false;
        }
        ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent rhs = ((ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent) other);
        // Two contents are equal when both notifications are null, or when this side's
        // notification equals the other's.
        return ((this.emailNotification == rhs.emailNotification)||((this.emailNotification!= null)&&this.emailNotification.equals(rhs.emailNotification)));
    }

}
