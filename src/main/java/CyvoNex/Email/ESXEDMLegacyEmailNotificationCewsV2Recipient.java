/*
 * Holds the account identifier of one notification recipient, which Jackson reads and writes under
 * the key id and leaves out of the output when null.
 */
package CyvoNex.Email;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Recipient of a notification, referring to an account by id.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "id"
})
public class ESXEDMLegacyEmailNotificationCewsV2Recipient {

    /**
     * Identifier of the account
     * 
     */
    @JsonProperty("id")
    @JsonPropertyDescription("Identifier of the account")
    private String id;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEmailNotificationCewsV2Recipient() {
    }

    // Stores id without checks; null and empty strings are both accepted.
    public ESXEDMLegacyEmailNotificationCewsV2Recipient(String id) {
        this.id = id;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Example: a null id gives 1*31 + 0 = 31, and id "a" gives 31 + 97 = 128. Equal ids always
        // give equal hashes, as equals requires.
        int result = 1;
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEmailNotificationCewsV2Recipient) == false) {
            return false;
        }
        ESXEDMLegacyEmailNotificationCewsV2Recipient rhs = ((ESXEDMLegacyEmailNotificationCewsV2Recipient) other);
        // Two null ids compare equal; a null id never equals a non-null one.
        return ((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)));
    }

}
