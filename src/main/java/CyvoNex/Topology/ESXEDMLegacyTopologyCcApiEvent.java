/*
 * Holds an event reference made of two string identifiers, bound to the JSON properties localId
 * and pdmShortNameId. Unlike most getters in these classes, its getters return the raw strings,
 * which may be null. equals and hashCode compare both strings by value.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null strings are omitted on serialization instead of being written as JSON null.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "localId",
    "pdmShortNameId"
})
public class ESXEDMLegacyTopologyCcApiEvent {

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
    public ESXEDMLegacyTopologyCcApiEvent() {
    }

    // Assigns both identifiers without checking them, so either may be null.
    public ESXEDMLegacyTopologyCcApiEvent(String localId, String pdmShortNameId) {
        this.localId = localId;
        this.pdmShortNameId = pdmShortNameId;
    }

    /**
     * 
     * @return
     *     The localId
     */
    @JsonProperty("localId")
    public String getLocalId() {
        // Returns the field directly, not wrapped in Optional, so the caller receives null when
        // the value is unset.
        return localId;
    }

    /**
     * 
     * @param localId
     *     The localId
     */
    @JsonProperty("localId")
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * 
     * @return
     *     The pdmShortNameId
     */
    @JsonProperty("pdmShortNameId")
    public String getPdmShortNameId() {
        return pdmShortNameId;
    }

    /**
     * 
     * @param pdmShortNameId
     *     The pdmShortNameId
     */
    @JsonProperty("pdmShortNameId")
    public void setPdmShortNameId(String pdmShortNameId) {
        this.pdmShortNameId = pdmShortNameId;
    }

    // Combines the two strings with the 31-multiplier fold starting at 1. For example, both null
    // gives 1*31+0 = 31, then 31*31+0 = 961.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.localId == null)? 0 :this.localId.hashCode()));
        result = ((result* 31)+((this.pdmShortNameId == null)? 0 :this.pdmShortNameId.hashCode()));
        return result;
    }

    // Two events are equal only when both identifiers match. Null matches only null, and string
    // comparison is exact and case-sensitive.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiEvent) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiEvent rhs = ((ESXEDMLegacyTopologyCcApiEvent) other);
        // The reference check comes first, so two null fields count as a match without calling
        // equals on null.
        return (((this.localId == rhs.localId)||((this.localId!= null)&&this.localId.equals(rhs.localId)))&&((this.pdmShortNameId == rhs.pdmShortNameId)||((this.pdmShortNameId!= null)&&this.pdmShortNameId.equals(rhs.pdmShortNameId))));
    }

}
