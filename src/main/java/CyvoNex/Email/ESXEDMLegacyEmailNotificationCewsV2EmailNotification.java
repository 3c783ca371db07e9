/*
 * Groups the accounts to notify with the notifications to send them, written as the JSON arrays
 * "accounts" and "notifications". Both lists start empty, and the constructor and setters accept
 * null as well as a list. The getters hand back the stored lists, not copies. Equality and hashing
 * cover both lists, element by element and in order.
 */
package CyvoNex.Email;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Email notification schema: the accounts and the notifications sent to them.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "accounts",
    "notifications"
})
public class ESXEDMLegacyEmailNotificationCewsV2EmailNotification {

    /**
     * Accounts that can be notified
     * 
     */
    @JsonProperty("accounts")
    @JsonPropertyDescription("Accounts that can be notified")
    private List<ESXEDMLegacyEmailNotificationCewsV2Account> accounts = new ArrayList<ESXEDMLegacyEmailNotificationCewsV2Account>();
    /**
     * Notifications to send
     * 
     */
    @JsonProperty("notifications")
    @JsonPropertyDescription("Notifications to send")
    private List<ESXEDMLegacyEmailNotificationCewsV2Notification> notifications = new ArrayList<ESXEDMLegacyEmailNotificationCewsV2Notification>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEmailNotificationCewsV2EmailNotification() {
    }

    // The lists are stored as given, not copied.
    public ESXEDMLegacyEmailNotificationCewsV2EmailNotification(List<ESXEDMLegacyEmailNotificationCewsV2Account> accounts, List<ESXEDMLegacyEmailNotificationCewsV2Notification> notifications) {
        this.accounts = accounts;
        this.notifications = notifications;
    }

    @JsonProperty("accounts")
    public List<ESXEDMLegacyEmailNotificationCewsV2Account> getAccounts() {
        // Returns the live list, so adding an account through it changes this object's hash and
        // equality.
        return accounts;
    }

    @JsonProperty("accounts")
    public void setAccounts(List<ESXEDMLegacyEmailNotificationCewsV2Account> accounts) {
        // A null argument is kept, so getAccounts then returns null instead of an empty list.
        this.accounts = accounts;
    }

    @JsonProperty("notifications")
    public List<ESXEDMLegacyEmailNotificationCewsV2Notification> getNotifications() {
        // Returns the same live list as the notifications field, so edits through it show in the
        // JSON output.
        return notifications;
    }

    @JsonProperty("notifications")
    public void setNotifications(List<ESXEDMLegacyEmailNotificationCewsV2Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.accounts == null)? 0 :this.accounts.hashCode()));
        // Example: a fresh instance has two empty lists, each of hash 1, giving 1*31+1 = 32, then
        // 32*31+1 = 993.
        result = ((result* 31)+((this.notifications == null)? 0 :this.notifications.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEmailNotificationCewsV2EmailNotification) == false) {
            return false;
        }
        ESXEDMLegacyEmailNotificationCewsV2EmailNotification rhs = ((ESXEDMLegacyEmailNotificationCewsV2EmailNotification) other);
        // The lists compare element by element, so the same accounts in a different order make the
        // objects unequal.
        return (((this.accounts == rhs.accounts)||((this.accounts!= null)&&this.accounts.equals(rhs.accounts)))&&((this.notifications == rhs.notifications)||((this.notifications!= null)&&this.notifications.equals(rhs.notifications))));
    }

}
