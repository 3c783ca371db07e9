/*
 * Gathers the parameters of one sampling configuration request, which Jackson reads and writes
 * under _id, force_configuration, associate and dissociate. It holds a list of association entries
 * and at most one dissociation entry, and equals and hashCode delegate to those nested types. Two
 * parameter objects are therefore equal only when every nested entry is equal, field by field.
 */
package forum.model.data_sampling.sampling_configuration.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Parameters field of the iot_data_sampling sampling_configuration service
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "_id",
    "force_configuration",
    "associate",
    "dissociate"
})
public class SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters {

  @JsonProperty("_id")
  private String id;
  // Kept as a boxed Boolean, so it has three states, and null is neither equal to nor hashed like
  // false.
  @JsonProperty("force_configuration")
  private Boolean forceConfiguration;
  // Defaults to an empty list, so a newly built instance reports a present but empty Optional,
  // while the constructor or setter can replace it with null.
  @JsonProperty("associate")
  private List<SamplingConfigurationServiceAssociate> associate = new ArrayList<SamplingConfigurationServiceAssociate>();
  @JsonProperty("dissociate")
  private SamplingConfigurationServiceDissociate dissociate;

  /**
   * No args constructor for use in serialization
   * 
   */
  public SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters() {
  }

  // Stores the list and dissociate references as given, so later changes through those references
  // show up in this object.
  public SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters(String id, Boolean forceConfiguration, List<SamplingConfigurationServiceAssociate> associate, SamplingConfigurationServiceDissociate dissociate) {
    super();
    this.id = id;
    this.forceConfiguration = forceConfiguration;
    this.associate = associate;
    this.dissociate = dissociate;
  }

  @JsonProperty("_id")
  public Optional<String> getId() {
    return  Optional.ofNullable(id);
  }

  @JsonProperty("_id")
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("force_configuration")
  public Optional<Boolean> getForceConfiguration() {
    return Optional.ofNullable(forceConfiguration);
  }

  @JsonProperty("force_configuration")
  public void setForceConfiguration(Boolean forceConfiguration) {
    this.forceConfiguration = forceConfiguration;
  }

  @JsonProperty("associate")
  public Optional<List<SamplingConfigurationServiceAssociate>> getAssociate() {
    return Optional.ofNullable(associate);
  }

  @JsonProperty("associate")
  public void setAssociate(List<SamplingConfigurationServiceAssociate> associate) {
    this.associate = associate;
  }

  @JsonProperty("dissociate")
  public Optional<SamplingConfigurationServiceDissociate> getDissociate() {
    return Optional.ofNullable(dissociate);
  }

  @JsonProperty("dissociate")
  public void setDissociate(SamplingConfigurationServiceDissociate dissociate) {
    this.dissociate = dissociate;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For a no-arg instance the three null fields add 0 and the empty list hashes to 1, giving
    // 29791*31+1 = 923522; a set flag adds Boolean's own hash, 1231 for true or 1237 for false.
    result = ((result* 31)+((dissociate == null)? 0 :this.dissociate.hashCode()));
    result = ((result* 31)+((forceConfiguration == null)? 0 :this.forceConfiguration.hashCode()));
    result = ((result* 31)+((id == null)? 0 :this.id.hashCode()));
    result = ((result* 31)+((associate == null)? 0 :this.associate.hashCode()));
    return result;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters) == false) {
      return false;
    }
    SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters rhs = ((SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters) other);
    // Compares every nested object through its own equals, so two requests differ if any
    // association entry differs in period, id or ids, or if the entries appear in a different
    // order.
    return ((((this.dissociate == rhs.dissociate)||((this.dissociate!= null)&&this.dissociate.equals(rhs.dissociate)))&&((this.forceConfiguration == rhs.forceConfiguration)||((this.forceConfiguration!= null)&&this.forceConfiguration.equals(rhs.forceConfiguration))))&&((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id))))&&((this.associate == rhs.associate)||((this.associate!= null)&&this.associate.equals(rhs.associate)));
  }

}
