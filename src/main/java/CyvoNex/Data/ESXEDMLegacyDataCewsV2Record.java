/*
 * Holds one sample of a time series as JSON keys "v", "t" and "x": a value of any type, a
 * millisecond offset from the series base and an optional validity flag. The accessors store and
 * return fields unchanged, apart from getX, which wraps the flag in an Optional. Equals and
 * hashCode cover all three fields.
 */
package CyvoNex.Data;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * Record of a time series
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "v",
    "t",
    "x"
})
public class ESXEDMLegacyDataCewsV2Record {

    /**
     * Value of the record
     * 
     */
    @JsonProperty("v")
    @JsonPropertyDescription("Value of the record")
    private Object v;
    /**
     * Time offset of the record relative to the base timestamp of the time series (in ms)
     * 
     */
    @JsonProperty("t")
    @JsonPropertyDescription("Time offset of the record relative to the base timestamp of the time series (in ms)")
    private Integer t;
    /**
     * Quality of the value: false when the value is not valid (NaN), absent otherwise
     * 
     */
    @JsonProperty("x")
    @JsonPropertyDescription("Quality of the value: false when the value is not valid (NaN), absent otherwise")
    private Boolean x;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyDataCewsV2Record() {
    }

    // Stores the arguments unchecked; any of them may be null.
    public ESXEDMLegacyDataCewsV2Record(Object v, Integer t, Boolean x) {
        this.v = v;
        this.t = t;
        this.x = x;
    }

    @JsonProperty("v")
    public Object getV() {
        return v;
    }

    @JsonProperty("v")
    public void setV(Object v) {
        this.v = v;
    }

    @JsonProperty("t")
    public Integer getT() {
        // As an Integer, the offset can reach at most 2147483647 ms, about 24.8 days after the
        // base timestamp.
        return t;
    }

    @JsonProperty("t")
    public void setT(Integer t) {
        this.t = t;
    }

    @JsonProperty("x")
    public Optional<Boolean> getX() {
        // A null flag comes back as Optional.empty, so callers must tell an empty result apart
        // from Optional.of(false).
        return Optional.ofNullable(x);
    }

    @JsonProperty("x")
    public void setX(Boolean x) {
        this.x = x;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: a record with only x set to false hashes as 1, then 31, then 961, then
        // 961*31+1237 = 31028, since Boolean.FALSE hashes to 1237.
        result = ((result* 31)+((this.v == null)? 0 :this.v.hashCode()));
        result = ((result* 31)+((this.t == null)? 0 :this.t.hashCode()));
        result = ((result* 31)+((this.x == null)? 0 :this.x.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyDataCewsV2Record) == false) {
            return false;
        }
        ESXEDMLegacyDataCewsV2Record rhs = ((ESXEDMLegacyDataCewsV2Record) other);
        // The value is compared with its own equals, so an Integer 1 and a Long 1 are not equal,
        // and a null flag differs from false.
        return ((((this.v == rhs.v)||((this.v!= null)&&this.v.equals(rhs.v)))&&((this.t == rhs.t)||((this.t!= null)&&this.t.equals(rhs.t))))&&((this.x == rhs.x)||((this.x!= null)&&this.x.equals(rhs.x))));
    }

}
