/*
 * Pairs two identifier strings, localId and pdmShortNameId, for JSON exchange through Jackson.
 * Unlike the Optional getters in the sibling topology classes, its getters return the raw strings,
 * so callers can get null back and must check for it themselves.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A measurement of a data point: its local id and its PDM short name id.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "localId",
    "pdmShortNameId"
})
public class ESXEDMLegacyTopologyCcApiMeasurement {

    @JsonProperty("localId")
    @JsonPropertyDescription("")
    private String localId;
    @JsonProperty("pdmShortNameId")
    @JsonPropertyDescription("")
    private String pdmShortNameId;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiMeasurement() {
    }

    // Stores both ids without checking, so an instance built here may hold null ids.
    public ESXEDMLegacyTopologyCcApiMeasurement(String localId, String pdmShortNameId) {
        this.localId = localId;
        this.pdmShortNameId = pdmShortNameId;
    }

    // Returns null when unset; NON_ABSENT still drops a null localId from the output.
    @JsonProperty("localId")
    public String getLocalId() {
        return localId;
    }

    @JsonProperty("localId")
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @JsonProperty("pdmShortNameId")
    public String getPdmShortNameId() {
        return pdmShortNameId;
    }

    @JsonProperty("pdmShortNameId")
    public void setPdmShortNameId(String pdmShortNameId) {
        this.pdmShortNameId = pdmShortNameId;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With localId "1" and pdmShortNameId "2", the hash is (31+49)*31 + 50 = 2530.
        result = ((result* 31)+((this.localId == null)? 0 :this.localId.hashCode()));
        result = ((result* 31)+((this.pdmShortNameId == null)? 0 :this.pdmShortNameId.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiMeasurement) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiMeasurement rhs = ((ESXEDMLegacyTopologyCcApiMeasurement) other);
        // Both ids must match, with null matching null. A null id never equals a set one, since
        // the reference test fails and String.equals(null) is false.
        return (((this.localId == rhs.localId)||((this.localId!= null)&&this.localId.equals(rhs.localId)))&&((this.pdmShortNameId == rhs.pdmShortNameId)||((this.pdmShortNameId!= null)&&this.pdmShortNameId.equals(rhs.pdmShortNameId))));
    }

}
