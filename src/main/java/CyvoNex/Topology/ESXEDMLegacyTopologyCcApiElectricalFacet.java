/*
 * Holds the electrical description of a piece of equipment (an incomer flag, a load, a mounting
 * position, a rated current and a rated voltage) as a Jackson-mapped data object. Each field is
 * bound to one JSON property through the annotations on both the field and its accessor pair. The
 * getters wrap the nullable fields in Optional, and the setters accept null to clear a value.
 * equals and hashCode compare all five fields by value, with nested load and mounting-position
 * objects compared through their own equals.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * NON_ABSENT makes Jackson leave out any property whose value is null or an empty Optional, so an
 * unset field does not appear in the output rather than being written as null.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "isIncomer",
    "load",
    "mountingPosition",
    "ratedCurrent",
    "ratedVoltage"
})
public class ESXEDMLegacyTopologyCcApiElectricalFacet {

    @JsonProperty("isIncomer")
    @JsonPropertyDescription("")
    private Boolean isIncomer;
    @JsonProperty("load")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiLoad load;
    @JsonProperty("mountingPosition")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiMountingPosition mountingPosition;
    // Boxed Double rather than double, so "not given" (null) can be told apart from a real 0.0.
    @JsonProperty("ratedCurrent")
    @JsonPropertyDescription("")
    private Double ratedCurrent;
    @JsonProperty("ratedVoltage")
    @JsonPropertyDescription("")
    private Double ratedVoltage;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiElectricalFacet() {
    }

    // Stores each argument as given, with no checks, so any of them may be null; the passed load
    // and mounting-position objects are kept by reference, not copied.
    public ESXEDMLegacyTopologyCcApiElectricalFacet(Boolean isIncomer, ESXEDMLegacyTopologyCcApiLoad load, ESXEDMLegacyTopologyCcApiMountingPosition mountingPosition, Double ratedCurrent, Double ratedVoltage) {
        this.isIncomer = isIncomer;
        this.load = load;
        this.mountingPosition = mountingPosition;
        this.ratedCurrent = ratedCurrent;
        this.ratedVoltage = ratedVoltage;
    }

    /**
     * 
     * @return
     *     The isIncomer
     */
    @JsonProperty("isIncomer")
    public Optional<Boolean> getIsIncomer() {
        // Optional.ofNullable turns a null field into Optional.empty(), so callers must test
        // presence instead of comparing with null.
        return Optional.ofNullable(isIncomer);
    }

    /**
     * 
     * @param isIncomer
     *     The isIncomer
     */
    @JsonProperty("isIncomer")
    public void setIsIncomer(Boolean isIncomer) {
        // Passing null clears the value, and the property is then dropped from serialized output
        // by the NON_ABSENT rule.
        this.isIncomer = isIncomer;
    }

    /**
     * 
     * @return
     *     The load
     */
    @JsonProperty("load")
    public Optional<ESXEDMLegacyTopologyCcApiLoad> getLoad() {
        return Optional.ofNullable(load);
    }

    /**
     * 
     * @param load
     *     The load
     */
    @JsonProperty("load")
    public void setLoad(ESXEDMLegacyTopologyCcApiLoad load) {
        this.load = load;
    }

    /**
     * 
     * @return
     *     The mountingPosition
     */
    @JsonProperty("mountingPosition")
    public Optional<ESXEDMLegacyTopologyCcApiMountingPosition> getMountingPosition() {
        return Optional.ofNullable(mountingPosition);
    }

    /**
     * 
     * @param mountingPosition
     *     The mountingPosition
     */
    @JsonProperty("mountingPosition")
    public void setMountingPosition(ESXEDMLegacyTopologyCcApiMountingPosition mountingPosition) {
        this.mountingPosition = mountingPosition;
    }

    /**
     * 
     * @return
     *     The ratedCurrent
     */
    @JsonProperty("ratedCurrent")
    public Optional<Double> getRatedCurrent() {
        return Optional.ofNullable(ratedCurrent);
    }

    /**
     * 
     * @param ratedCurrent
     *     The ratedCurrent
     */
    @JsonProperty("ratedCurrent")
    public void setRatedCurrent(Double ratedCurrent) {
        this.ratedCurrent = ratedCurrent;
    }

    /**
     * 
     * @return
     *     The ratedVoltage
     */
    @JsonProperty("ratedVoltage")
    public Optional<Double> getRatedVoltage() {
        return Optional.ofNullable(ratedVoltage);
    }

    /**
     * 
     * @param ratedVoltage
     *     The ratedVoltage
     */
    @JsonProperty("ratedVoltage")
    public void setRatedVoltage(Double ratedVoltage) {
        this.ratedVoltage = ratedVoltage;
    }

    // Folds each field into a running value that starts at 1 and is multiplied by 31 before each
    // field is added; a null field adds 0, so an all-null instance hashes to 28629151 (31 to the
    // fifth power). The fields are mutable, so the hash changes when a setter is called.
    @Override
    public int hashCode() {
        int result = 1;
        // Double.hashCode works from the bit pattern, so 0.0 and -0.0 hash differently, matching
        // Double.equals below.
        result = ((result* 31)+((this.ratedCurrent == null)? 0 :this.ratedCurrent.hashCode()));
        result = ((result* 31)+((this.mountingPosition == null)? 0 :this.mountingPosition.hashCode()));
        result = ((result* 31)+((this.ratedVoltage == null)? 0 :this.ratedVoltage.hashCode()));
        result = ((result* 31)+((this.isIncomer == null)? 0 :this.isIncomer.hashCode()));
        result = ((result* 31)+((this.load == null)? 0 :this.load.hashCode()));
        return result;
    }

    // Covers the same five fields as hashCode, so objects that are equal always get the same hash.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate null
        // check.
        if ((other instanceof ESXEDMLegacyTopologyCcApiElectricalFacet) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiElectricalFacet rhs = ((ESXEDMLegacyTopologyCcApiElectricalFacet) other);
        // Each field matches when both sides are the same reference (including both null) or when
        // this side is non-null and equals the other. With Double.equals, NaN matches NaN, but 0.0
        // does not match -0.0.
        return ((((((this.ratedCurrent == rhs.ratedCurrent)||((this.ratedCurrent!= null)&&this.ratedCurrent.equals(rhs.ratedCurrent)))&&((this.mountingPosition == rhs.mountingPosition)||((this.mountingPosition!= null)&&this.mountingPosition.equals(rhs.mountingPosition))))&&((this.ratedVoltage == rhs.ratedVoltage)||((this.ratedVoltage!= null)&&this.ratedVoltage.equals(rhs.ratedVoltage))))&&((this.isIncomer == rhs.isIncomer)||((this.isIncomer!= null)&&this.isIncomer.equals(rhs.isIncomer))))&&((this.load == rhs.load)||((this.load!= null)&&this.load.equals(rhs.load))));
    }

}
