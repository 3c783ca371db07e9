/*
 * Describes one recipient as JSON keys "id", "email" and "language": an identifier, an email
 * address and an optional language. Values pass through the constructor and setters unchecked, and
 * only getLanguage wraps its value, in an Optional. toString prints every field. Equals and
 * hashCode compare and combine all three, so two accounts that differ only in language are
 * distinct.
 */
package CyvoNex.Email;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * Account to notify: recipient id, email address and language.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "id",
    "email",
    "language"
})
public class ESXEDMLegacyEmailNotificationCewsV2Account {

    /**
     * Identifier of the recipient
     * 
     */
    @JsonProperty("id")
    @JsonPropertyDescription("Identifier of the recipient")
    private String id;
    /**
     * Email address of the recipient
     * 
     */
    @JsonProperty("email")
    @JsonPropertyDescription("Email address of the recipient")
    private String email;
    /**
     * Language of the notification (e.g. en)
     * 
     */
    @JsonProperty("language")
    @JsonPropertyDescription("Language of the notification (e.g. en)")
    private String language;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEmailNotificationCewsV2Account() {
    }

    // Nothing is validated: an email without an at sign, or an empty id, is stored as is.
    public ESXEDMLegacyEmailNotificationCewsV2Account(String id, String email, String language) {
        this.id = id;
        this.email = email;
        this.language = language;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("email")
    public String getEmail() {
        return email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("language")
    public Optional<String> getLanguage() {
        // Returns Optional.empty when no language was set; no default language is filled in.
        return Optional.ofNullable(language);
    }

    @JsonProperty("language")
    public void setLanguage(String language) {
        this.language = language;
    }

    // Lists the fields, so the text length grows with the account contents; the email formatter
    // uses the length of the account list as a size estimate.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The prefix uses the identity hash, so two equal accounts still print differently;
        // compare accounts with equals, not by their text.
        sb.append(ESXEDMLegacyEmailNotificationCewsV2Account.class.getName()).append('@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        // Null fields print as <null>, so a field holding that literal text looks the same as a
        // missing one. Example: id a1, no email and language en give
        // [id=a1,email=<null>,language=en] after the prefix.
        sb.append("id").append('=').append(((this.id == null)?"<null>":this.id)).append(',');
        sb.append("email").append('=').append(((this.email == null)?"<null>":this.email)).append(',');
        sb.append("language").append('=').append(((this.language == null)?"<null>":this.language)).append(']');
        return sb.toString();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Null fields add 0, and the fields enter in the order id, email, language, so swapping
        // two values changes the hash.
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+((this.email == null)? 0 :this.email.hashCode()));
        result = ((result* 31)+((this.language == null)? 0 :this.language.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEmailNotificationCewsV2Account) == false) {
            return false;
        }
        ESXEDMLegacyEmailNotificationCewsV2Account rhs = ((ESXEDMLegacyEmailNotificationCewsV2Account) other);
        // Email comparison is case-sensitive, as String.equals is, so addresses that differ only
        // in case make distinct accounts.
        return ((((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))&&((this.email == rhs.email)||((this.email!= null)&&this.email.equals(rhs.email))))&&((this.language == rhs.language)||((this.language!= null)&&this.language.equals(rhs.language))));
    }

}
