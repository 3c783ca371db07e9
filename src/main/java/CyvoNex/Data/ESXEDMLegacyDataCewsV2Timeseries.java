/*
 * Describes the series of one value item: its id, an optional name, a base timestamp held as text,
 * and the list of records whose offsets count from that base. Jackson writes these under the keys
 * "id", "name", "base" and "rs". Only name keeps the same name in Java and JSON, so renaming a
 * JSON key means changing the annotations on the field and on both accessors. Equality and hashing
 * span all four fields, including every record in the list.
 */
package CyvoNex.Data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Time series of one value item: records are time offsets from the base timestamp.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "id",
    "name",
    "base",
    "rs"
})
public class ESXEDMLegacyDataCewsV2Timeseries {

    /**
     * Identifier of the value item
     * 
     */
    @JsonProperty("id")
    @JsonPropertyDescription("Identifier of the value item")
    private String valueItemId;
    /**
     * Name of the value item
     * 
     */
    @JsonProperty("name")
    @JsonPropertyDescription("Name of the value item")
    private String name;
    /**
     * Base timestamp of the time series, RFC3339; the record offsets are relative to it
     * 
     */
    @JsonProperty("base")
    @JsonPropertyDescription("Base timestamp of the time series, RFC3339; the record offsets are relative to it")
    private String timestamp;
    /**
     * Records of the time series
     * 
     */
    @JsonProperty("rs")
    @JsonPropertyDescription("Records of the time series")
    private List<ESXEDMLegacyDataCewsV2Record> records = new ArrayList<ESXEDMLegacyDataCewsV2Record>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyDataCewsV2Timeseries() {
    }

    // The record list is stored as given, not copied.
    public ESXEDMLegacyDataCewsV2Timeseries(String valueItemId, String name, String timestamp, List<ESXEDMLegacyDataCewsV2Record> records) {
        // Stores the values unchecked: the base string is not parsed, so text that is not RFC3339
        // is accepted here without error.
        this.valueItemId = valueItemId;
        this.name = name;
        this.timestamp = timestamp;
        this.records = records;
    }

    @JsonProperty("id")
    public String getValueItemId() {
        return valueItemId;
    }

    @JsonProperty("id")
    public void setValueItemId(String valueItemId) {
        this.valueItemId = valueItemId;
    }

    @JsonProperty("name")
    public Optional<String> getName() {
        // A missing name comes back as Optional.empty rather than null, unlike the id and base
        // getters.
        return Optional.ofNullable(name);
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("base")
    public String getTimestamp() {
        // Returns the raw base string; a record's time is this instant plus its t offset in
        // milliseconds, and nothing here computes that sum.
        return timestamp;
    }

    @JsonProperty("base")
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    // Returns the live list, so callers can add, clear or sort records in place.
    @JsonProperty("rs")
    public List<ESXEDMLegacyDataCewsV2Record> getRecords() {
        return records;
    }

    @JsonProperty("rs")
    public void setRecords(List<ESXEDMLegacyDataCewsV2Record> records) {
        // Passing null here makes getRecords return null rather than an empty list.
        this.records = records;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // The hash takes id, name, base and records in this order; changing a record while the
        // series sits in a hash-based collection changes this value, so lookups there no longer
        // find it.
        result = ((result* 31)+((this.valueItemId == null)? 0 :this.valueItemId.hashCode()));
        result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
        result = ((result* 31)+((this.timestamp == null)? 0 :this.timestamp.hashCode()));
        result = ((result* 31)+((this.records == null)? 0 :this.records.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyDataCewsV2Timeseries) == false) {
            return false;
        }
        ESXEDMLegacyDataCewsV2Timeseries rhs = ((ESXEDMLegacyDataCewsV2Timeseries) other);
        // Record order matters: two series with the same records in a different order are not
        // equal.
        return (((((this.valueItemId == rhs.valueItemId)||((this.valueItemId!= null)&&this.valueItemId.equals(rhs.valueItemId)))&&((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name))))&&((this.timestamp == rhs.timestamp)||((this.timestamp!= null)&&this.timestamp.equals(rhs.timestamp))))&&((this.records == rhs.records)||((this.records!= null)&&this.records.equals(rhs.records))));
    }

}
