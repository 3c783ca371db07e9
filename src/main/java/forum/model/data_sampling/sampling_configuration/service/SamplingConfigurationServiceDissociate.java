/*
 * Carries the measurement ids to detach, plus an optional _id, as a Jackson-mapped object whose
 * getters wrap each field in an Optional. equals and hashCode cover the same two fields, so
 * instances can be compared and used as keys.
 */
package forum.model.data_sampling.sampling_configuration.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "_id",
    "measurement_ids"
})
public class SamplingConfigurationServiceDissociate {

  @JsonProperty("_id")
  private String id;
  // Defaults to an empty list, so a newly built instance reports a present Optional holding no
  // ids.
  @JsonProperty("measurement_ids")
  private List<String> measurementIds = new ArrayList<String>();

  /**
   * No args constructor for use in serialization
   * 
   */
  public SamplingConfigurationServiceDissociate() {
  }

  // The given list replaces the default outright, and passing null leaves the field null.
  public SamplingConfigurationServiceDissociate(String id, List<String> measurementIds) {
    super();
    this.id = id;
    this.measurementIds = measurementIds;
  }

  @JsonProperty("_id")
  public Optional<String> getId() {
    return Optional.ofNullable(id);
  }

  @JsonProperty("_id")
  public void setId(String id) {
    this.id = id;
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
    // List first, then id: a no-arg instance gives 1*31+1 = 32, then 32*31+0 = 992.
    result = ((result* 31)+((measurementIds == null)? 0 :this.measurementIds.hashCode()));
    result = ((result* 31)+((id == null)? 0 :this.id.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof SamplingConfigurationServiceDissociate) == false) {
      return false;
    }
    SamplingConfigurationServiceDissociate rhs = ((SamplingConfigurationServiceDissociate) other);
    // Both fields must match, with null equal only to null; the list comparison depends on element
    // order.
    return ((this.measurementIds == rhs.measurementIds)||((this.measurementIds!= null)&&this.measurementIds.equals(rhs.measurementIds)))&&((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)));
  }

}
