package CyvoNex.Email;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Parameter of a notification; no properties are filled by this program.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
})
public class ESXEDMLegacyEmailNotificationCewsV2Parameter {

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEmailNotificationCewsV2Parameter() {
    }

    @Override
    public int hashCode() {
        // With no fields, every parameter hashes to 1 and equals any other, so two parameter lists
        // are equal exactly when their sizes match.
        int result = 1;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEmailNotificationCewsV2Parameter) == false) {
            return false;
        }
        return true;
    }

}
