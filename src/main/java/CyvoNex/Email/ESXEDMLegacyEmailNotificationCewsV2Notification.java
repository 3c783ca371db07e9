/*
 * Holds the data for one event notification as a mutable Jackson bean: a recipient list, the event
 * time and index, alarm, site, gateway, device and load descriptors, custom text, a support URL
 * and a parameter list. Jackson reads and writes it through the @JsonProperty getters and setters,
 * in the key order fixed by @JsonPropertyOrder, and NON_ABSENT leaves null fields out of the
 * output. The nested enum limits confirmationOn to the single string ERROR, and Jackson uses it to
 * convert that string in both directions. equals and hashCode cover all 19 fields, so an instance
 * used as a map key or set member must not be changed while it is stored there.
 */
package CyvoNex.Email;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Notification of one event to its recipients.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "recipients",
    "datetime",
    "confirmationOn",
    "eventIndex",
    "pdmShortName",
    "alarmName",
    "siteName",
    "gatewayName",
    "gatewaySerial",
    "deviceName",
    "assetType",
    "loadName",
    "alarmModel",
    "status",
    "severity",
    "customField",
    "customMessage",
    "supportUrl",
    "parameters"
})
public class ESXEDMLegacyEmailNotificationCewsV2Notification {

    /**
     * Recipients of the notification
     * 
     */
    @JsonProperty("recipients")
    @JsonPropertyDescription("Recipients of the notification")
    private List<ESXEDMLegacyEmailNotificationCewsV2Recipient> recipients = new ArrayList<ESXEDMLegacyEmailNotificationCewsV2Recipient>();
    /**
     * Date and time of the event (yyyy-MM-dd'T'HH:mm:ss.SSSXXX)
     * 
     */
    @JsonProperty("datetime")
    @JsonPropertyDescription("Date and time of the event (yyyy-MM-dd'T'HH:mm:ss.SSSXXX)")
    private String datetime;
    /**
     * Possible values:
     * 
     * * ERROR
     * 
     */
    @JsonProperty("confirmationOn")
    @JsonPropertyDescription("Possible values:\n\n* ERROR")
    private ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn confirmationOn;
    /**
     * Index of the event
     * 
     */
    @JsonProperty("eventIndex")
    @JsonPropertyDescription("Index of the event")
    private String eventIndex;
    /**
     * PDM short name of the alarm
     * 
     */
    @JsonProperty("pdmShortName")
    @JsonPropertyDescription("PDM short name of the alarm")
    private String pdmShortName;
    /**
     * Name of the alarm
     * 
     */
    @JsonProperty("alarmName")
    @JsonPropertyDescription("Name of the alarm")
    private String alarmName;
    /**
     * Name of the site
     * 
     */
    @JsonProperty("siteName")
    @JsonPropertyDescription("Name of the site")
    private String siteName;
    /**
     * Name of the gateway
     * 
     */
    @JsonProperty("gatewayName")
    @JsonPropertyDescription("Name of the gateway")
    private String gatewayName;
    /**
     * Serial number of the gateway
     * 
     */
    @JsonProperty("gatewaySerial")
    @JsonPropertyDescription("Serial number of the gateway")
    private String gatewaySerial;
    /**
     * Name of the device
     * 
     */
    @JsonProperty("deviceName")
    @JsonPropertyDescription("Name of the device")
    private String deviceName;
    /**
     * Type of the asset
     * 
     */
    @JsonProperty("assetType")
    @JsonPropertyDescription("Type of the asset")
    private String assetType;
    /**
     * Name of the load
     * 
     */
    @JsonProperty("loadName")
    @JsonPropertyDescription("Name of the load")
    private String loadName;
    /**
     * Model of the alarm (e.g. EVENT_ONLY)
     * 
     */
    @JsonProperty("alarmModel")
    @JsonPropertyDescription("Model of the alarm (e.g. EVENT_ONLY)")
    private String alarmModel;
    /**
     * Status of the alarm
     * 
     */
    @JsonProperty("status")
    @JsonPropertyDescription("Status of the alarm")
    private String status;
    /**
     * Severity of the alarm
     * 
     */
    @JsonProperty("severity")
    @JsonPropertyDescription("Severity of the alarm")
    private String severity;
    /**
     * Custom field
     * 
     */
    @JsonProperty("customField")
    @JsonPropertyDescription("Custom field")
    private String customField;
    /**
     * Custom message
     * 
     */
    @JsonProperty("customMessage")
    @JsonPropertyDescription("Custom message")
    private String customMessage;
    /**
     * Support URL
     * 
     */
    @JsonProperty("supportUrl")
    @JsonPropertyDescription("Support URL")
    private String supportUrl;
    /**
     * Parameters of the notification
     * 
     */
    @JsonProperty("parameters")
    @JsonPropertyDescription("Parameters of the notification")
    private List<ESXEDMLegacyEmailNotificationCewsV2Parameter> parameters = new ArrayList<ESXEDMLegacyEmailNotificationCewsV2Parameter>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEmailNotificationCewsV2Notification() {
    }

    // Stores the arguments as given; the lists are not copied.
    public ESXEDMLegacyEmailNotificationCewsV2Notification(List<ESXEDMLegacyEmailNotificationCewsV2Recipient> recipients, String datetime, ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn confirmationOn, String eventIndex, String pdmShortName, String alarmName, String siteName, String gatewayName, String gatewaySerial, String deviceName, String assetType, String loadName, String alarmModel, String status, String severity, String customField, String customMessage, String supportUrl, List<ESXEDMLegacyEmailNotificationCewsV2Parameter> parameters) {
        // These assignments replace the field defaults, so the empty lists set at declaration are
        // lost. Passing null for recipients makes getRecipients return null. Passing null for
        // parameters makes getParameters return Optional.empty(), and the key is left out of the
        // JSON.
        this.recipients = recipients;
        // The datetime string is stored unparsed; this class does not check it against the pattern
        // named in the field comment.
        this.datetime = datetime;
        this.confirmationOn = confirmationOn;
        this.eventIndex = eventIndex;
        this.pdmShortName = pdmShortName;
        this.alarmName = alarmName;
        this.siteName = siteName;
        this.gatewayName = gatewayName;
        this.gatewaySerial = gatewaySerial;
        this.deviceName = deviceName;
        this.assetType = assetType;
        this.loadName = loadName;
        this.alarmModel = alarmModel;
        this.status = status;
        this.severity = severity;
        this.customField = customField;
        this.customMessage = customMessage;
        this.supportUrl = supportUrl;
        this.parameters = parameters;
    }

    // Returns the live list, not a copy, so adding a recipient through it changes this object and
    // its hashCode.
    @JsonProperty("recipients")
    public List<ESXEDMLegacyEmailNotificationCewsV2Recipient> getRecipients() {
        return recipients;
    }

    // Stores the list reference as given; null is accepted and is then written as an absent key.
    @JsonProperty("recipients")
    public void setRecipients(List<ESXEDMLegacyEmailNotificationCewsV2Recipient> recipients) {
        this.recipients = recipients;
    }

    // Unlike most getters here, this one returns the bare String, so callers must handle null
    // themselves.
    @JsonProperty("datetime")
    public String getDatetime() {
        return datetime;
    }

    @JsonProperty("datetime")
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    // Wraps the field so callers get Optional.empty() instead of null. The setter still takes the
    // bare enum, so passing null is how a caller clears the value.
    @JsonProperty("confirmationOn")
    public Optional<ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn> getConfirmationOn() {
        return Optional.ofNullable(confirmationOn);
    }

    @JsonProperty("confirmationOn")
    public void setConfirmationOn(ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn confirmationOn) {
        this.confirmationOn = confirmationOn;
    }

    // Returns the bare String, like getDatetime; a notification built with the no-argument
    // constructor has a null index until setEventIndex is called.
    @JsonProperty("eventIndex")
    public String getEventIndex() {
        return eventIndex;
    }

    @JsonProperty("eventIndex")
    public void setEventIndex(String eventIndex) {
        this.eventIndex = eventIndex;
    }

    // Follows the same Optional pattern as getConfirmationOn. An empty string is kept and returned
    // as present; only null gives Optional.empty().
    @JsonProperty("pdmShortName")
    public Optional<String> getPdmShortName() {
        return Optional.ofNullable(pdmShortName);
    }

    @JsonProperty("pdmShortName")
    public void setPdmShortName(String pdmShortName) {
        this.pdmShortName = pdmShortName;
    }

    @JsonProperty("alarmName")
    public Optional<String> getAlarmName() {
        return Optional.ofNullable(alarmName);
    }

    @JsonProperty("alarmName")
    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    @JsonProperty("siteName")
    public Optional<String> getSiteName() {
        return Optional.ofNullable(siteName);
    }

    @JsonProperty("siteName")
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    @JsonProperty("gatewayName")
    public Optional<String> getGatewayName() {
        return Optional.ofNullable(gatewayName);
    }

    @JsonProperty("gatewayName")
    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    @JsonProperty("gatewaySerial")
    public Optional<String> getGatewaySerial() {
        return Optional.ofNullable(gatewaySerial);
    }

    @JsonProperty("gatewaySerial")
    public void setGatewaySerial(String gatewaySerial) {
        this.gatewaySerial = gatewaySerial;
    }

    @JsonProperty("deviceName")
    public Optional<String> getDeviceName() {
        return Optional.ofNullable(deviceName);
    }

    @JsonProperty("deviceName")
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @JsonProperty("assetType")
    public Optional<String> getAssetType() {
        return Optional.ofNullable(assetType);
    }

    @JsonProperty("assetType")
    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    @JsonProperty("loadName")
    public Optional<String> getLoadName() {
        return Optional.ofNullable(loadName);
    }

    @JsonProperty("loadName")
    public void setLoadName(String loadName) {
        this.loadName = loadName;
    }

    @JsonProperty("alarmModel")
    public Optional<String> getAlarmModel() {
        return Optional.ofNullable(alarmModel);
    }

    @JsonProperty("alarmModel")
    public void setAlarmModel(String alarmModel) {
        this.alarmModel = alarmModel;
    }

    @JsonProperty("status")
    public Optional<String> getStatus() {
        return Optional.ofNullable(status);
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("severity")
    public Optional<String> getSeverity() {
        return Optional.ofNullable(severity);
    }

    @JsonProperty("severity")
    public void setSeverity(String severity) {
        this.severity = severity;
    }

    @JsonProperty("customField")
    public Optional<String> getCustomField() {
        return Optional.ofNullable(customField);
    }

    @JsonProperty("customField")
    public void setCustomField(String customField) {
        this.customField = customField;
    }

    @JsonProperty("customMessage")
    public Optional<String> getCustomMessage() {
        return Optional.ofNullable(customMessage);
    }

    @JsonProperty("customMessage")
    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    // The support URL is kept as plain text and is not parsed or checked as a URL anywhere in this
    // class.
    @JsonProperty("supportUrl")
    public Optional<String> getSupportUrl() {
        return Optional.ofNullable(supportUrl);
    }

    @JsonProperty("supportUrl")
    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    // A default instance yields an Optional holding an empty list, not Optional.empty(); only an
    // explicit null makes it empty.
    @JsonProperty("parameters")
    public Optional<List<ESXEDMLegacyEmailNotificationCewsV2Parameter>> getParameters() {
        return Optional.ofNullable(parameters);
    }

    // Stores the caller's list reference without copying, so later changes to that list show
    // through this object.
    @JsonProperty("parameters")
    public void setParameters(List<ESXEDMLegacyEmailNotificationCewsV2Parameter> parameters) {
        this.parameters = parameters;
    }

    // Starts at 1 and folds in each field as result*31 + fieldHash, counting null as 0, in
    // declaration order; int overflow wraps silently. Example: for a default instance, recipients
    // is an empty ArrayList whose hash is 1, so the first step gives 1*31 + 1 = 32. Each following
    // null field then only multiplies the result by 31.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.recipients == null)? 0 :this.recipients.hashCode()));
        result = ((result* 31)+((this.datetime == null)? 0 :this.datetime.hashCode()));
        result = ((result* 31)+((this.confirmationOn == null)? 0 :this.confirmationOn.hashCode()));
        result = ((result* 31)+((this.eventIndex == null)? 0 :this.eventIndex.hashCode()));
        result = ((result* 31)+((this.pdmShortName == null)? 0 :this.pdmShortName.hashCode()));
        result = ((result* 31)+((this.alarmName == null)? 0 :this.alarmName.hashCode()));
        result = ((result* 31)+((this.siteName == null)? 0 :this.siteName.hashCode()));
        result = ((result* 31)+((this.gatewayName == null)? 0 :this.gatewayName.hashCode()));
        result = ((result* 31)+((this.gatewaySerial == null)? 0 :this.gatewaySerial.hashCode()));
        result = ((result* 31)+((this.deviceName == null)? 0 :this.deviceName.hashCode()));
        result = ((result* 31)+((this.assetType == null)? 0 :this.assetType.hashCode()));
        result = ((result* 31)+((this.loadName == null)? 0 :this.loadName.hashCode()));
        result = ((result* 31)+((this.alarmModel == null)? 0 :this.alarmModel.hashCode()));
        result = ((result* 31)+((this.status == null)? 0 :this.status.hashCode()));
        result = ((result* 31)+((this.severity == null)? 0 :this.severity.hashCode()));
        result = ((result* 31)+((this.customField == null)? 0 :this.customField.hashCode()));
        result = ((result* 31)+((this.customMessage == null)? 0 :this.customMessage.hashCode()));
        result = ((result* 31)+((this.supportUrl == null)? 0 :this.supportUrl.hashCode()));
        // Every Parameter hashes to 1, so the parameters list hash depends only on its size: an
        // empty list gives 1, and a one-element list gives 31*1 + 1 = 32.
        result = ((result* 31)+((this.parameters == null)? 0 :this.parameters.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        // This identity shortcut skips the 19 field comparisons when an object is compared with
        // itself.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false before the cast; an instance
        // of a subclass passes this test.
        if ((other instanceof ESXEDMLegacyEmailNotificationCewsV2Notification) == false) {
            return false;
        }
        ESXEDMLegacyEmailNotificationCewsV2Notification rhs = ((ESXEDMLegacyEmailNotificationCewsV2Notification) other);
        // Each field test is true when both sides are the same reference (including both null), or
        // when this side is non-null and equals the other. The && chain stops at the first
        // mismatch. Lists compare element by element in order, and recipients match by id. Every
        // Parameter equals every other Parameter, so two parameters lists match whenever their
        // sizes match. Any property added later must go into both this chain and hashCode.
        return ((((((((((((((((((((this.recipients == rhs.recipients)||((this.recipients!= null)&&this.recipients.equals(rhs.recipients)))&&((this.datetime == rhs.datetime)||((this.datetime!= null)&&this.datetime.equals(rhs.datetime))))&&((this.confirmationOn == rhs.confirmationOn)||((this.confirmationOn!= null)&&this.confirmationOn.equals(rhs.confirmationOn))))&&((this.eventIndex == rhs.eventIndex)||((this.eventIndex!= null)&&this.eventIndex.equals(rhs.eventIndex))))&&((this.pdmShortName == rhs.pdmShortName)||((this.pdmShortName!= null)&&this.pdmShortName.equals(rhs.pdmShortName))))&&((this.alarmName == rhs.alarmName)||((this.alarmName!= null)&&this.alarmName.equals(rhs.alarmName))))&&((this.siteName == rhs.siteName)||((this.siteName!= null)&&this.siteName.equals(rhs.siteName))))&&((this.gatewayName == rhs.gatewayName)||((this.gatewayName!= null)&&this.gatewayName.equals(rhs.gatewayName))))&&((this.gatewaySerial == rhs.gatewaySerial)||((this.gatewaySerial!= null)&&this.gatewaySerial.equals(rhs.gatewaySerial))))&&((this.deviceName == rhs.deviceName)||((this.deviceName!= null)&&this.deviceName.equals(rhs.deviceName))))&&((this.assetType == rhs.assetType)||((this.assetType!= null)&&this.assetType.equals(rhs.assetType))))&&((this.loadName == rhs.loadName)||((this.loadName!= null)&&this.loadName.equals(rhs.loadName))))&&((this.alarmModel == rhs.alarmModel)||((this.alarmModel!= null)&&this.alarmModel.equals(rhs.alarmModel))))&&((this.status == rhs.status)||((this.status!= null)&&this.status.equals(rhs.status))))&&((this.severity == rhs.severity)||((this.severity!= null)&&this.severity.equals(rhs.severity))))&&((this.customField == rhs.customField)||((this.customField!= null)&&this.customField.equals(rhs.customField))))&&((this.customMessage == rhs.customMessage)||((this.customMessage!= null)&&this.customMessage.equals(rhs.customMessage))))&&((this.supportUrl == rhs.supportUrl)||((this.supportUrl!= null)&&this.supportUrl.equals(rhs.supportUrl))))&&((this.parameters == rhs.parameters)||((this.parameters!= null)&&this.parameters.equals(rhs.parameters))));
    }

    // Jackson writes a constant through value() and reads one through fromValue, so the JSON
    // carries the value string rather than the enum name.
    public enum ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn {

        ERROR("ERROR");
        private final String value;
        /**
         * Maps each wire string to its constant, so fromValue can look it up in constant time.
         */
        private final static Map<String, ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn> CONSTANTS = new HashMap<String, ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn>();

        static {
            // The map is filled in a static block rather than in the constructor, because enum
            // constants are built before later static fields are initialized; CONSTANTS is still
            // null while ERROR is being constructed.
            for (ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn(String value) {
            this.value = value;
        }

        /**
         * Returning the wire value means string concatenation and logging show the same text as
         * the JSON.
         */
        @Override
        public String toString() {
            return this.value;
        }

        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * The lookup is exact and case-sensitive: fromValue("ERROR") returns ERROR, while
         * fromValue("error") and fromValue(null) both miss, since HashMap.get accepts a null key.
         * A miss throws IllegalArgumentException with the given value as its message, which makes
         * Jackson fail to read the enclosing notification.
         */
        @JsonCreator
        public static ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn fromValue(String value) {
            ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
