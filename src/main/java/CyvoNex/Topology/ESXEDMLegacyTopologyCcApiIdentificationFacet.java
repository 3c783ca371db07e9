/*
 * Carries six independent identifying strings, from brand through serialNumber, which Jackson
 * writes in the order the annotation lists. None of them is checked or required: the six-argument
 * constructor and the setters store values as given, and every getter hands back an Optional.
 * Equality and hashing cover all six fields in the same order, so two facets match only when each
 * pair of strings matches.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * Identification of a device or gateway; every field is optional and omitted when null.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "brand",
    "commercialReference",
    "family",
    "model",
    "range",
    "serialNumber"
})
public class ESXEDMLegacyTopologyCcApiIdentificationFacet {

    @JsonProperty("brand")
    @JsonPropertyDescription("")
    private String brand;
    @JsonProperty("commercialReference")
    @JsonPropertyDescription("")
    private String commercialReference;
    @JsonProperty("family")
    @JsonPropertyDescription("")
    private String family;
    @JsonProperty("model")
    @JsonPropertyDescription("")
    private String model;
    @JsonProperty("range")
    @JsonPropertyDescription("")
    private String range;
    @JsonProperty("serialNumber")
    @JsonPropertyDescription("")
    private String serialNumber;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiIdentificationFacet() {
    }

    // All six parameters are positional Strings, so swapping two of them, say family and model,
    // compiles without complaint and only shows up in the JSON output.
    public ESXEDMLegacyTopologyCcApiIdentificationFacet(String brand, String commercialReference, String family, String model, String range, String serialNumber) {
        this.brand = brand;
        this.commercialReference = commercialReference;
        this.family = family;
        this.model = model;
        this.range = range;
        this.serialNumber = serialNumber;
    }

    @JsonProperty("brand")
    public Optional<String> getBrand() {
        // Empty when brand is null; the other five getters follow the same rule.
        return Optional.ofNullable(brand);
    }

    @JsonProperty("brand")
    public void setBrand(String brand) {
        this.brand = brand;
    }

    @JsonProperty("commercialReference")
    public Optional<String> getCommercialReference() {
        return Optional.ofNullable(commercialReference);
    }

    @JsonProperty("commercialReference")
    public void setCommercialReference(String commercialReference) {
        this.commercialReference = commercialReference;
    }

    @JsonProperty("family")
    public Optional<String> getFamily() {
        return Optional.ofNullable(family);
    }

    @JsonProperty("family")
    public void setFamily(String family) {
        this.family = family;
    }

    @JsonProperty("model")
    public Optional<String> getModel() {
        return Optional.ofNullable(model);
    }

    @JsonProperty("model")
    public void setModel(String model) {
        this.model = model;
    }

    @JsonProperty("range")
    public Optional<String> getRange() {
        return Optional.ofNullable(range);
    }

    @JsonProperty("range")
    public void setRange(String range) {
        this.range = range;
    }

    @JsonProperty("serialNumber")
    public Optional<String> getSerialNumber() {
        return Optional.ofNullable(serialNumber);
    }

    @JsonProperty("serialNumber")
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public int hashCode() {
        // Six steps of result*31 plus a field hash. With every field null the result is 31^6 =
        // 887503681, which still fits in an int. Real strings make it overflow and wrap, which
        // does not affect hashing.
        int result = 1;
        result = ((result* 31)+((this.brand == null)? 0 :this.brand.hashCode()));
        result = ((result* 31)+((this.commercialReference == null)? 0 :this.commercialReference.hashCode()));
        result = ((result* 31)+((this.family == null)? 0 :this.family.hashCode()));
        result = ((result* 31)+((this.model == null)? 0 :this.model.hashCode()));
        result = ((result* 31)+((this.range == null)? 0 :this.range.hashCode()));
        result = ((result* 31)+((this.serialNumber == null)? 0 :this.serialNumber.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiIdentificationFacet) == false) {
            // Any object of another type, including null, is never equal, even if it holds the
            // same six values.
            return false;
        }
        ESXEDMLegacyTopologyCcApiIdentificationFacet rhs = ((ESXEDMLegacyTopologyCcApiIdentificationFacet) other);
        // Each of the six fields uses the same reference-or-equals test and stops at the first
        // mismatch; a field that is null on one side and an empty string on the other does not
        // match.
        return (((((((this.brand == rhs.brand)||((this.brand!= null)&&this.brand.equals(rhs.brand)))&&((this.commercialReference == rhs.commercialReference)||((this.commercialReference!= null)&&this.commercialReference.equals(rhs.commercialReference))))&&((this.family == rhs.family)||((this.family!= null)&&this.family.equals(rhs.family))))&&((this.model == rhs.model)||((this.model!= null)&&this.model.equals(rhs.model))))&&((this.range == rhs.range)||((this.range!= null)&&this.range.equals(rhs.range))))&&((this.serialNumber == rhs.serialNumber)||((this.serialNumber!= null)&&this.serialNumber.equals(rhs.serialNumber))));
    }

}
