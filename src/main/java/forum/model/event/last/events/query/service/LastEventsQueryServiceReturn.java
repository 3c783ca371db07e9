/*
 * Holds the list returned by the last events query service and maps it to and from a JSON object
 * with a single "events" array. Jackson builds it through the no-args constructor and setEvents.
 * Code reads it through getEvents, which wraps the list in an Optional that is empty only when the
 * list was set to null.
 */
package forum.model.event.last.events.query.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Return of the event log last events query service
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "events"
})
public class LastEventsQueryServiceReturn {

  /**
   * Last event of each alarm
   */
  @JsonProperty("events")
  @JsonPropertyDescription("Last event of each alarm")
  private List<LastEventsQueryServiceEvent> events = new ArrayList<LastEventsQueryServiceEvent>();

  /**
   * No args constructor for use in serialization
   * 
   */
  public LastEventsQueryServiceReturn() {
  }

  // Stores the given list itself, not a copy, so later changes to the caller's list show here;
  // passing null replaces the empty default list.
  public LastEventsQueryServiceReturn(List<LastEventsQueryServiceEvent> events) {
    super();
    this.events = events;
  }

  @JsonProperty("events")
  public Optional<List<LastEventsQueryServiceEvent>> getEvents() {
    return Optional.ofNullable(events);
  }

  @JsonProperty("events")
  public void setEvents(List<LastEventsQueryServiceEvent> events) {
    this.events = events;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Starts at 1 and folds in the list's hash, so an instance with a null list hashes to 31 and
    // one with an empty list (List hash 1) to 31 + 1 = 32.
    result = ((result* 31)+((this.events == null)? 0 :this.events.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof LastEventsQueryServiceReturn) == false) {
      return false;
    }
    LastEventsQueryServiceReturn rhs = ((LastEventsQueryServiceReturn) other);
    // Equal when both lists are the same reference (both null included) or hold equal elements in
    // the same order.
    return ((this.events == rhs.events)||((this.events!= null)&&this.events.equals(rhs.events)));
  }

}
