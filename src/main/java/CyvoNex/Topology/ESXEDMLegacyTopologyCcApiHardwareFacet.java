/*
 * A two-string value object, model and version, that Jackson writes in that order, omitting any
 * null member. The getters wrap each field in Optional, and equality and hashing combine both
 * fields.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * Hardware description of a device; only the version (hardware revision) is filled today.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "model",
    "version"
})
public class ESXEDMLegacyTopologyCcApiHardwareFacet {

    @JsonProperty("model")
    @JsonPropertyDescription("")
    private String model;
    @JsonProperty("version")
    @JsonPropertyDescription("")
    private String version;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiHardwareFacet() {
    }

    // Either argument may be null; a null member is later left out of the JSON by NON_ABSENT.
    public ESXEDMLegacyTopologyCcApiHardwareFacet(String model, String version) {
        this.model = model;
        this.version = version;
    }

    @JsonProperty("model")
    public Optional<String> getModel() {
        return Optional.ofNullable(model);
    }

    @JsonProperty("model")
    public void setModel(String model) {
        this.model = model;
    }

    @JsonProperty("version")
    public Optional<String> getVersion() {
        return Optional.ofNullable(version);
    }

    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Field order matters. With model "a" and version null, the hash is (31+97)*31 = 3968.
        // With model null and version "a", it is 31*31+97 = 1058.
        result = ((result* 31)+((this.model == null)? 0 :this.model.hashCode()));
        result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiHardwareFacet) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiHardwareFacet rhs = ((ESXEDMLegacyTopologyCcApiHardwareFacet) other);
        // Two facets are equal only when both model and version match, with null matching null.
        return (((this.model == rhs.model)||((this.model!= null)&&this.model.equals(rhs.model)))&&((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version))));
    }

}
