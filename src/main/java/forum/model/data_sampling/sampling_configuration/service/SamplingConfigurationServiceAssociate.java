/*
 * Describes one association request that Jackson maps to and from JSON: an optional _id, a period
 * drawn from a fixed set of numeric values, and a list of measurement ids. Getters wrap each field
 * in an Optional, and NON_ABSENT omits null fields from the output. The Period enum turns a JSON
 * number into a constant through an exact lookup and rejects every value outside its set.
 */
package forum.model.data_sampling.sampling_configuration.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * describes the parameter field associate in the parameters
 *     of the sampling configuration service
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "_id",
    "period",
    "measurement_ids"
})
public class SamplingConfigurationServiceAssociate {

  @JsonProperty("_id")
  private String id;
  @JsonProperty("period")
  private SamplingConfigurationServiceAssociate.Period period;
  // Starts as an empty list, so getMeasurementIds on a newly built instance returns a present
  // Optional, unlike id and period.
  @JsonProperty("measurement_ids")
  private List<String> measurementIds = new ArrayList<String>();

  /**
   * No args constructor for use in serialization
   * 
   */
  public SamplingConfigurationServiceAssociate() {
  }

  // Keeps the caller's list reference rather than the default, and a null here replaces the empty
  // list.
  public SamplingConfigurationServiceAssociate(String id, SamplingConfigurationServiceAssociate.Period period, List<String> measurementIds) {
    super();
    this.id = id;
    this.period = period;
    this.measurementIds = measurementIds;
  }

  @JsonProperty("_id")
  public Optional<String> getId() {
    return  Optional.ofNullable(id);
  }

  @JsonProperty("_id")
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("period")
  public Optional<Period> getPeriod() {
    return Optional.ofNullable(period);
  }

  @JsonProperty("period")
  public void setPeriod(SamplingConfigurationServiceAssociate.Period period) {
    this.period = period;
  }

  @JsonProperty("measurement_ids")
  public Optional<List<String>> getMeasurementIds() {
    return Optional.ofNullable(measurementIds);
  }

  @JsonProperty("measurement_ids")
  public void setMeasurementIds(List<String> measurementIds) {
    this.measurementIds = measurementIds;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For a no-arg instance, period and id add 0 and the empty list hashes to 1, giving
    // ((1*31)*31)*31+1 = 29792.
    result = ((result* 31)+((period == null)? 0 :this.period.hashCode()));
    result = ((result* 31)+((id == null)? 0 :this.id.hashCode()));
    result = ((result* 31)+((measurementIds == null)? 0 :this.measurementIds.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof SamplingConfigurationServiceAssociate) == false) {
      return false;
    }
    SamplingConfigurationServiceAssociate rhs = ((SamplingConfigurationServiceAssociate) other);
    // The list comparison uses List.equals, which is order-sensitive, so ids ["a","b"] and
    // ["b","a"] make two instances unequal.
    return (((this.period == rhs.period)||((this.period!= null)&&this.period.equals(rhs.period)))&&((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id))))&&((this.measurementIds == rhs.measurementIds)||((this.measurementIds!= null)&&this.measurementIds.equals(rhs.measurementIds)));
  }

  public enum Period {

    /**
     * toString is not overridden, so this constant prints as _60 even though JSON carries 60.0.
     */
    _60(60.0),
    _120(120.0),
    _180(180.0),
    _300(300.0),
    _360(360.0),
    _600(600.0),
    _720(720.0),
    _900(900.0),
    _1200(1200.0),
    _1800(1800.0),
    _3600(3600.0);
    private final Double value;
    private final static Map<Double, Period> CONSTANTS = new HashMap<Double, Period>();

    static {
      for (Period c: values()) {
        CONSTANTS.put(c.value, c);
      }
    }

    private Period(Double value) {
      this.value = value;
    }

    @JsonValue
    public Double value() {
      return this.value;
    }

    @JsonCreator
    public static Period fromValue(Double value) {
      // The lookup uses Double.equals, so 60.0 finds _60 while 45.0 throws with the message
      // "45.0"; null misses the map too and throws with the message "null".
      Period constant = CONSTANTS.get(value);
      if (constant == null) {
        throw new IllegalArgumentException((value +""));
      } else {
        return constant;
      }
    }

  }

}
