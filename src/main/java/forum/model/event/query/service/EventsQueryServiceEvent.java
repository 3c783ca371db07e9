/*
 * Models one event entry of the events query service and maps it to and from a JSON object. The
 * @JsonProperty annotations on both getters and setters bind the snake_case keys, such as "_id"
 * and "event_index", to camelCase fields. Every getter wraps its field in an Optional, so callers
 * test for presence instead of null, and the NON_ABSENT rule leaves null fields out of the written
 * JSON. Severity and status are nested enums that read and write fixed display strings and reject
 * any other string while the JSON is read.
 */
package forum.model.event.query.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Event entry returned by the event log events query service
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "_id",
    "event_index",
    "datetime",
    "device_id",
    "alarm_id",
    "alarm_name",
    "custom_alarm_name",
    "severity",
    "status"
})
public class EventsQueryServiceEvent {

  /**
   * Identifier of the event
   */
  @JsonProperty("_id")
  @JsonPropertyDescription("Identifier of the event")
  private String id;
  /**
   * Index of the event in the event log
   */
  @JsonProperty("event_index")
  @JsonPropertyDescription("Index of the event in the event log")
  private Long eventIndex;
  /**
   * Date and time of the event
   */
  @JsonProperty("datetime")
  @JsonPropertyDescription("Date and time of the event")
  private OffsetDateTime datetime;
  /**
   * Identifier of the device raising the event
   */
  @JsonProperty("device_id")
  @JsonPropertyDescription("Identifier of the device raising the event")
  private String deviceId;
  /**
   * Identifier of the alarm
   */
  @JsonProperty("alarm_id")
  @JsonPropertyDescription("Identifier of the alarm")
  private String alarmId;
  /**
   * Name of the alarm
   */
  @JsonProperty("alarm_name")
  @JsonPropertyDescription("Name of the alarm")
  private String alarmName;
  /**
   * Name of the custom alarm
   */
  @JsonProperty("custom_alarm_name")
  @JsonPropertyDescription("Name of the custom alarm")
  private String customAlarmName;
  /**
   * Severity of the event
   */
  @JsonProperty("severity")
  @JsonPropertyDescription("Severity of the event")
  private EventsQueryServiceEvent.Severity severity;
  /**
   * Status of the event
   */
  @JsonProperty("status")
  @JsonPropertyDescription("Status of the event")
  private EventsQueryServiceEvent.Status status;

  /**
   * No args constructor for use in serialization
   * 
   */
  public EventsQueryServiceEvent() {
  }

  // Sets all nine fields in the order of the JSON property list; any argument may be null, which
  // the matching getter then reports as an empty Optional.
  public EventsQueryServiceEvent(String id, Long eventIndex, OffsetDateTime datetime, String deviceId, String alarmId, String alarmName, String customAlarmName, EventsQueryServiceEvent.Severity severity, EventsQueryServiceEvent.Status status) {
    super();
    this.id = id;
    this.eventIndex = eventIndex;
    this.datetime = datetime;
    this.deviceId = deviceId;
    this.alarmId = alarmId;
    this.alarmName = alarmName;
    this.customAlarmName = customAlarmName;
    this.severity = severity;
    this.status = status;
  }

  @JsonProperty("_id")
  public Optional<String> getId() {
    // Gives an empty Optional both when "_id" was missing from the JSON and when it was explicitly
    // null, so the two cases cannot be told apart here.
    return Optional.ofNullable(id);
  }

  @JsonProperty("_id")
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("event_index")
  public Optional<Long> getEventIndex() {
    return Optional.ofNullable(eventIndex);
  }

  @JsonProperty("event_index")
  public void setEventIndex(Long eventIndex) {
    this.eventIndex = eventIndex;
  }

  @JsonProperty("datetime")
  public Optional<OffsetDateTime> getDatetime() {
    // The value keeps the offset it was read with, which matters for equals and hashCode below.
    return Optional.ofNullable(datetime);
  }

  @JsonProperty("datetime")
  public void setDatetime(OffsetDateTime datetime) {
    this.datetime = datetime;
  }

  @JsonProperty("device_id")
  public Optional<String> getDeviceId() {
    return Optional.ofNullable(deviceId);
  }

  @JsonProperty("device_id")
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  @JsonProperty("alarm_id")
  public Optional<String> getAlarmId() {
    return Optional.ofNullable(alarmId);
  }

  @JsonProperty("alarm_id")
  public void setAlarmId(String alarmId) {
    this.alarmId = alarmId;
  }

  @JsonProperty("alarm_name")
  public Optional<String> getAlarmName() {
    return Optional.ofNullable(alarmName);
  }

  @JsonProperty("alarm_name")
  public void setAlarmName(String alarmName) {
    this.alarmName = alarmName;
  }

  @JsonProperty("custom_alarm_name")
  public Optional<String> getCustomAlarmName() {
    return Optional.ofNullable(customAlarmName);
  }

  @JsonProperty("custom_alarm_name")
  public void setCustomAlarmName(String customAlarmName) {
    this.customAlarmName = customAlarmName;
  }

  @JsonProperty("severity")
  public Optional<EventsQueryServiceEvent.Severity> getSeverity() {
    return Optional.ofNullable(severity);
  }

  @JsonProperty("severity")
  public void setSeverity(EventsQueryServiceEvent.Severity severity) {
    this.severity = severity;
  }

  @JsonProperty("status")
  public Optional<EventsQueryServiceEvent.Status> getStatus() {
    return Optional.ofNullable(status);
  }

  @JsonProperty("status")
  public void setStatus(EventsQueryServiceEvent.Status status) {
    this.status = status;
  }

  @Override
  public int hashCode() {
    // Folds the nine fields in declaration order with multiplier 31, each null counting as 0; with
    // only id "a" set, 1·31 + 97 = 128 and then eight more ·31 steps give 128·31^8, wrapped by int
    // overflow. The enum fields add identity hashes, so the result can differ between JVM runs.
    int result = 1;
    result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
    result = ((result* 31)+((this.eventIndex == null)? 0 :this.eventIndex.hashCode()));
    result = ((result* 31)+((this.datetime == null)? 0 :this.datetime.hashCode()));
    result = ((result* 31)+((this.deviceId == null)? 0 :this.deviceId.hashCode()));
    result = ((result* 31)+((this.alarmId == null)? 0 :this.alarmId.hashCode()));
    result = ((result* 31)+((this.alarmName == null)? 0 :this.alarmName.hashCode()));
    result = ((result* 31)+((this.customAlarmName == null)? 0 :this.customAlarmName.hashCode()));
    result = ((result* 31)+((this.severity == null)? 0 :this.severity.hashCode()));
    result = ((result* 31)+((this.status == null)? 0 :this.status.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof EventsQueryServiceEvent) == false) {
      return false;
    }
    EventsQueryServiceEvent rhs = ((EventsQueryServiceEvent) other);
    // Compares field by field with null-safe checks and stops at the first mismatch. datetime uses
    // OffsetDateTime.equals, which also compares the offset, so 10:00Z and 12:00+02:00 count as
    // different events.
    return ((((((((((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))&&((this.eventIndex == rhs.eventIndex)||((this.eventIndex!= null)&&this.eventIndex.equals(rhs.eventIndex))))&&((this.datetime == rhs.datetime)||((this.datetime!= null)&&this.datetime.equals(rhs.datetime))))&&((this.deviceId == rhs.deviceId)||((this.deviceId!= null)&&this.deviceId.equals(rhs.deviceId))))&&((this.alarmId == rhs.alarmId)||((this.alarmId!= null)&&this.alarmId.equals(rhs.alarmId))))&&((this.alarmName == rhs.alarmName)||((this.alarmName!= null)&&this.alarmName.equals(rhs.alarmName))))&&((this.customAlarmName == rhs.customAlarmName)||((this.customAlarmName!= null)&&this.customAlarmName.equals(rhs.customAlarmName))))&&((this.severity == rhs.severity)||((this.severity!= null)&&this.severity.equals(rhs.severity))))&&((this.status == rhs.status)||((this.status!= null)&&this.status.equals(rhs.status))));
  }

  // Severity of the alarm; the wire strings match the CEWS event severities.
  public enum Severity {

    /**
     * Declaration order sets ordinal() and compareTo, giving NONE < LOW < MEDIUM < HIGH;
     * reordering the constants changes any comparison that relies on them.
     */
    NONE("None"),
    LOW("Low"),
    MEDIUM("Medium"),
    HIGH("High");
    private final String value;
    /**
     * Reverse lookup from wire string to constant, read by fromValue.
     */
    private final static Map<String, EventsQueryServiceEvent.Severity> CONSTANTS = new HashMap<String, EventsQueryServiceEvent.Severity>();

    static {
      // Filled here rather than in the constructor because an enum constructor may not use this
      // static field; all constants already exist when this block runs.
      for (EventsQueryServiceEvent.Severity c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private Severity(String value) {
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

    @JsonCreator
    public static EventsQueryServiceEvent.Severity fromValue(String value) {
      // Exact, case-sensitive lookup: "High" maps to HIGH, while "HIGH", "high" or null throw
      // IllegalArgumentException carrying the rejected string, which fails the JSON read.
      EventsQueryServiceEvent.Severity constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

  // Alarm state of the event; only the exact strings deserialize.
  public enum Status {

    ACTIVE("Active"),
    INACTIVE("Inactive");
    private final String value;
    private final static Map<String, EventsQueryServiceEvent.Status> CONSTANTS = new HashMap<String, EventsQueryServiceEvent.Status>();

    static {
      // Built after the constants for the same reason as in Severity.
      for (EventsQueryServiceEvent.Status c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private Status(String value) {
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

    @JsonCreator
    public static EventsQueryServiceEvent.Status fromValue(String value) {
      // Same exact-match rule as Severity.fromValue: anything but "Active" or "Inactive", null
      // included, throws.
      EventsQueryServiceEvent.Status constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

}
