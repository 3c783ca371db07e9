/*
 * Carries the request parameters of the events query service, a start date-time and an ordering,
 * and maps them to and from the JSON keys "start_datetime" and "order_by". Both fields are
 * optional: the getters return an empty Optional when a field is unset, and the NON_ABSENT rule
 * leaves it out of the written JSON. The nested OrderBy enum accepts only the string "Ascending"
 * when read.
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
 * Parameters of the event log events query service
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "start_datetime",
    "order_by"
})
public class EventsQueryServiceParameters {

  /**
   * Only events from this date and time are returned
   */
  @JsonProperty("start_datetime")
  @JsonPropertyDescription("Only events from this date and time are returned")
  private OffsetDateTime startDatetime;
  /**
   * Order of the returned events by date and time
   */
  @JsonProperty("order_by")
  @JsonPropertyDescription("Order of the returned events by date and time")
  private EventsQueryServiceParameters.OrderBy orderBy;

  /**
   * No args constructor for use in serialization
   * 
   */
  public EventsQueryServiceParameters() {
  }

  // Either argument may be null to leave that parameter out of the request.
  public EventsQueryServiceParameters(OffsetDateTime startDatetime, EventsQueryServiceParameters.OrderBy orderBy) {
    super();
    this.startDatetime = startDatetime;
    this.orderBy = orderBy;
  }

  @JsonProperty("start_datetime")
  public Optional<OffsetDateTime> getStartDatetime() {
    return Optional.ofNullable(startDatetime);
  }

  @JsonProperty("start_datetime")
  public void setStartDatetime(OffsetDateTime startDatetime) {
    this.startDatetime = startDatetime;
  }

  @JsonProperty("order_by")
  public Optional<EventsQueryServiceParameters.OrderBy> getOrderBy() {
    return Optional.ofNullable(orderBy);
  }

  @JsonProperty("order_by")
  public void setOrderBy(EventsQueryServiceParameters.OrderBy orderBy) {
    this.orderBy = orderBy;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With both fields null the hash is (1·31 + 0)·31 + 0 = 961; an orderBy adds an identity hash
    // that can change between JVM runs.
    result = ((result* 31)+((this.startDatetime == null)? 0 :this.startDatetime.hashCode()));
    result = ((result* 31)+((this.orderBy == null)? 0 :this.orderBy.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof EventsQueryServiceParameters) == false) {
      return false;
    }
    EventsQueryServiceParameters rhs = ((EventsQueryServiceParameters) other);
    // Null-safe comparison of both fields; startDatetime equality includes the offset, so the same
    // instant written with two different offsets is unequal.
    return (((this.startDatetime == rhs.startDatetime)||((this.startDatetime!= null)&&this.startDatetime.equals(rhs.startDatetime)))&&((this.orderBy == rhs.orderBy)||((this.orderBy!= null)&&this.orderBy.equals(rhs.orderBy))));
  }

  public enum OrderBy {

    /**
     * The only ordering; "Ascending" is the string written to and accepted from JSON.
     */
    ASCENDING("Ascending");
    private final String value;
    private final static Map<String, EventsQueryServiceParameters.OrderBy> CONSTANTS = new HashMap<String, EventsQueryServiceParameters.OrderBy>();

    static {
      // Filled after the constants exist, since an enum constructor may not touch this static map.
      for (EventsQueryServiceParameters.OrderBy c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private OrderBy(String value) {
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
    public static EventsQueryServiceParameters.OrderBy fromValue(String value) {
      // Returns ASCENDING only for the exact string "Ascending"; "ascending", "Descending" or null
      // throw IllegalArgumentException, which fails the JSON read.
      EventsQueryServiceParameters.OrderBy constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

}
