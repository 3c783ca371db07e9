/*
 * Holds one data point as a Jackson-mapped bean with eight properties bound to JSON keys, plus two
 * nested enums that turn fixed texts into constants and back. Jackson can fill an instance through
 * the no-args constructor and the annotated setters or fields. It writes through the getters, most
 * of which wrap their field in Optional. Equality and hashing use all eight fields, so two points
 * read from identical JSON compare equal.
 */
package CyvoNex.Topology;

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
 * NON_ABSENT leaves out nulls and empty Optionals, so a point with no name writes no name key.
 * Empty lists are neither null nor absent, so a default point still writes "events":[] and
 * "measurements":[].
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
  "events",
  "localId",
  "measurements",
  "name",
  "powerFeed",
  "usage",
  "wiring",
  "commodity"
})
public class ESXEDMLegacyTopologyCcApiDataPoint {

  // Starts as an empty list, so a point made with the no-args constructor, or read from JSON
  // without an events key, holds an empty list rather than null. The all-args constructor and
  // setEvents can still set it to null.
  @JsonProperty("events")
  @JsonPropertyDescription("")
  private List<ESXEDMLegacyTopologyCcApiEvent> events = new ArrayList<>();
  @JsonProperty("localId")
  @JsonPropertyDescription("")
  private String localId;
  @JsonProperty("measurements")
  @JsonPropertyDescription("")
  private List<ESXEDMLegacyTopologyCcApiMeasurement> measurements = new ArrayList<>();
  @JsonProperty("name")
  @JsonPropertyDescription("")
  private String name;
  @JsonProperty("powerFeed")
  @JsonPropertyDescription(
    "Possible values:\n" +
    "\n" +
    "* BOTTOM\n" +
    "* TOP"
  )
  private ESXEDMLegacyTopologyCcApiDataPointPowerFeed powerFeed;
  @JsonProperty("usage")
  @JsonPropertyDescription("")
  private ESXEDMLegacyTopologyCcApiUsage usage;
  // Only the twenty texts listed are accepted when reading; any other text, including a different
  // letter case, makes fromValue throw.
  @JsonProperty("wiring")
  @JsonPropertyDescription(
    "Possible values:\n" +
    "\n" +
    "* A\n" +
    "* ABC\n" +
    "* ACB\n" +
    "* B\n" +
    "* BAC\n" +
    "* BCA\n" +
    "* C\n" +
    "* CAB\n" +
    "* CBA\n" +
    "* NA\n" +
    "* NAB\n" +
    "* NABC\n" +
    "* NACB\n" +
    "* NB\n" +
    "* NBA\n" +
    "* NBAC\n" +
    "* NBCA\n" +
    "* NC\n" +
    "* NCAB\n" +
    "* NCBA"
  )
  private ESXEDMLegacyTopologyCcApiDataPointWiring wiring;
  @JsonProperty("commodity")
  @JsonPropertyDescription("")
  private ESXEDMLegacyTopologyCcApiCommodity commodity;

  /**
   * No args constructor for use in serialization
   * 
   */
  public ESXEDMLegacyTopologyCcApiDataPoint() {
  }

  // Stores each argument as given, with no copying or null checks. Passing null for events or
  // measurements replaces the empty-list defaults, and the caller's list objects stay shared with
  // this point.
  public ESXEDMLegacyTopologyCcApiDataPoint(List<ESXEDMLegacyTopologyCcApiEvent> events, String localId, List<ESXEDMLegacyTopologyCcApiMeasurement> measurements, String name, ESXEDMLegacyTopologyCcApiDataPointPowerFeed powerFeed, ESXEDMLegacyTopologyCcApiUsage usage, ESXEDMLegacyTopologyCcApiDataPointWiring wiring, ESXEDMLegacyTopologyCcApiCommodity commodity) {
    super();
    this.events = events;
    this.localId = localId;
    this.measurements = measurements;
    this.name = name;
    this.powerFeed = powerFeed;
    this.usage = usage;
    this.wiring = wiring;
    this.commodity = commodity;
  }

  // Wraps the stored list itself, so the Optional is empty only when events was set to null, and
  // changes made to the returned list change this point.
  @JsonProperty("events")
  public Optional<List<ESXEDMLegacyTopologyCcApiEvent>> getEvents() {
    return Optional.ofNullable(events);
  }

  @JsonProperty("events")
  public void setEvents(List<ESXEDMLegacyTopologyCcApiEvent> events) {
    this.events = events;
  }

  // Unlike the other getters this returns the raw String, so callers get null rather than an empty
  // Optional when no localId is set.
  @JsonProperty("localId")
  public String getLocalId() {
    return localId;
  }

  @JsonProperty("localId")
  public void setLocalId(String localId) {
    this.localId = localId;
  }

  @JsonProperty("measurements")
  public Optional<List<ESXEDMLegacyTopologyCcApiMeasurement>> getMeasurements() {
    return Optional.ofNullable(measurements);
  }

  @JsonProperty("measurements")
  public void setMeasurements(List<ESXEDMLegacyTopologyCcApiMeasurement> measurements) {
    this.measurements = measurements;
  }

  @JsonProperty("name")
  public Optional<String> getName() {
    return Optional.ofNullable(name);
  }

  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("powerFeed")
  public Optional<ESXEDMLegacyTopologyCcApiDataPointPowerFeed> getPowerFeed() {
    return Optional.ofNullable(powerFeed);
  }

  @JsonProperty("powerFeed")
  public void setPowerFeed(ESXEDMLegacyTopologyCcApiDataPointPowerFeed powerFeed) {
    this.powerFeed = powerFeed;
  }

  @JsonProperty("usage")
  public Optional<ESXEDMLegacyTopologyCcApiUsage> getUsage() {
    return Optional.ofNullable(usage);
  }

  @JsonProperty("usage")
  public void setUsage(ESXEDMLegacyTopologyCcApiUsage usage) {
    this.usage = usage;
  }

  @JsonProperty("wiring")
  public Optional<ESXEDMLegacyTopologyCcApiDataPointWiring> getWiring() {
    return Optional.ofNullable(wiring);
  }

  @JsonProperty("wiring")
  public void setWiring(ESXEDMLegacyTopologyCcApiDataPointWiring wiring) {
    this.wiring = wiring;
  }


  @JsonProperty("commodity")
  public Optional<ESXEDMLegacyTopologyCcApiCommodity> getCommodity() {
    return Optional.ofNullable(commodity);
  }

  @JsonProperty("commodity")
  public void setCommodity(ESXEDMLegacyTopologyCcApiCommodity commodity) {
    this.commodity = commodity;
  }

  // Each constant's text equals its own name; toString and value both return that text, and the
  // @JsonValue on value makes it what Jackson writes.
  public enum ESXEDMLegacyTopologyCcApiDataPointPowerFeed {

    BOTTOM("BOTTOM"),
    TOP("TOP");
    private final String value;
    /**
     * Filled once in the static block from values(), keyed by each constant's text, so fromValue
     * needs only a single map lookup.
     */
    private final static Map<String, ESXEDMLegacyTopologyCcApiDataPointPowerFeed> CONSTANTS = new HashMap<>();

    static {
      for (ESXEDMLegacyTopologyCcApiDataPointPowerFeed c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private ESXEDMLegacyTopologyCcApiDataPointPowerFeed(String value) {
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

    /**
     * Jackson calls this when reading. The lookup is exact and case-sensitive, so "TOP" gives TOP,
     * while "top", an unknown text or null throws IllegalArgumentException with that value as its
     * message.
     */
    @JsonCreator
    public static ESXEDMLegacyTopologyCcApiDataPointPowerFeed fromValue(String value) {
      ESXEDMLegacyTopologyCcApiDataPointPowerFeed constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

  // Uses the same lookup scheme as the power-feed enum, over twenty wiring texts, each again equal
  // to its constant's name.
  public enum ESXEDMLegacyTopologyCcApiDataPointWiring {

    A("A"),
    ABC("ABC"),
    ACB("ACB"),
    B("B"),
    BAC("BAC"),
    BCA("BCA"),
    C("C"),
    CAB("CAB"),
    CBA("CBA"),
    NA("NA"),
    NAB("NAB"),
    NABC("NABC"),
    NACB("NACB"),
    NB("NB"),
    NBA("NBA"),
    NBAC("NBAC"),
    NBCA("NBCA"),
    NC("NC"),
    NCAB("NCAB"),
    NCBA("NCBA");
    private final String value;
    private final static Map<String, ESXEDMLegacyTopologyCcApiDataPointWiring> CONSTANTS = new HashMap<>();

    static {
      for (ESXEDMLegacyTopologyCcApiDataPointWiring c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private ESXEDMLegacyTopologyCcApiDataPointWiring(String value) {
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
    public static ESXEDMLegacyTopologyCcApiDataPointWiring fromValue(String value) {
      ESXEDMLegacyTopologyCcApiDataPointWiring constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException(value);
      } else {
        return constant;
      }
    }

  }

  // Folds the fields in a fixed order: multiply the running value by 31, then add the field's
  // hash, with 0 for null. With commodity and usage both null the value goes 1, 31, 961 before
  // name is added. Int overflow wraps without error. The lists hash through their elements, so do
  // not change a point while it is a key in a hash-based set or map.
  @Override
  public int hashCode() {
    int result = 1;
    result = ((result* 31)+((this.commodity == null)? 0 :this.commodity.hashCode()));
    result = ((result* 31)+((this.usage == null)? 0 :this.usage.hashCode()));
    result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
    result = ((result* 31)+((this.powerFeed == null)? 0 :this.powerFeed.hashCode()));
    result = ((result* 31)+((this.localId == null)? 0 :this.localId.hashCode()));
    result = ((result* 31)+((this.events == null)? 0 :this.events.hashCode()));
    result = ((result* 31)+((this.measurements == null)? 0 :this.measurements.hashCode()));
    result = ((result* 31)+((this.wiring == null)? 0 :this.wiring.hashCode()));
    return result;
  }

  // Two points are equal when every field is the same reference or equal by equals, and a null
  // field matches only null. The chain stops at the first mismatch, and the lists compare element
  // by element in order.
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false; instances of a subclass pass
    // this check.
    if ((other instanceof ESXEDMLegacyTopologyCcApiDataPoint) == false) {
      return false;
    }
    ESXEDMLegacyTopologyCcApiDataPoint rhs = ((ESXEDMLegacyTopologyCcApiDataPoint) other);
    return (((((((((this.commodity == rhs.commodity)||((this.commodity!= null)&&this.commodity.equals(rhs.commodity)))&&((this.usage == rhs.usage)||((this.usage!= null)&&this.usage.equals(rhs.usage))))&&((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name))))&&((this.powerFeed == rhs.powerFeed)||((this.powerFeed!= null)&&this.powerFeed.equals(rhs.powerFeed))))&&((this.localId == rhs.localId)||((this.localId!= null)&&this.localId.equals(rhs.localId))))&&((this.events == rhs.events)||((this.events!= null)&&this.events.equals(rhs.events))))&&((this.measurements == rhs.measurements)||((this.measurements!= null)&&this.measurements.equals(rhs.measurements))))&&((this.wiring == rhs.wiring)||((this.wiring!= null)&&this.wiring.equals(rhs.wiring))));
  }

}
