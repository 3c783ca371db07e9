/*
 * Holds a model's identifying strings: brand, commercial reference, range, model, family and
 * serial number. Jackson reads and writes each one by its field name, since every field has a bare
 * @JsonProperty.
 */
package com.se.gxl.edm.web.internal.model.models.identification;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Applied at class level, this rule drops any field that is null or an empty string from the JSON
 * output.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY )
public class ModelIdentification {
    @JsonProperty
    public String brand;
    @JsonProperty
    public String commercialReference;
    @JsonProperty
    public String range;
    @JsonProperty
    public String model;
    @JsonProperty
    public String family;
    @JsonProperty
    public String serialNumber;

    /**
     * Leaves every field null, so the object serializes to an empty JSON object until fields are
     * set.
     */
    public ModelIdentification() {

    }

    public ModelIdentification(String brand, String commercialReference, String range, String model, String family, String serialNumber) {
        this.brand = brand;
        this.commercialReference = commercialReference;
        this.range = range;
        this.model = model;
        this.family = family;
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // serialNumber is not part of this text, and fields appear in a different order than they
        // are declared.
        return String.format("ModelIdentification [brand=%s, commercialReference=%s, family=%s, model=%s, range=%s]", brand, commercialReference, family, model, range);
    }

}
