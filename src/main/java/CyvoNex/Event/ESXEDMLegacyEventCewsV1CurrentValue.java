package CyvoNex.Event;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * Current Value schema
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "id",
    "sv",
    "v",
    "bv",
    "s"
})
public class ESXEDMLegacyEventCewsV1CurrentValue {

    /**
     * Measurement/Event ID it can contain IDs
     * <p>
     * If this Id = Lst.Id then, it's the main event and others measurement are for Alarm context.
     * In case of (data.id = _cause && data.sv = initEvent), the value of the main event is the init value.
     * 
     */
    @JsonProperty("id")
    @JsonPropertyDescription("Measurement/Event ID it can contain IDs\n\nIf this Id = Lst.Id then, it's the main event and others measurement are for Alarm context.\nIn case of (data.id = _cause && data.sv = initEvent), the value of the main event is the init value.")
    private String id;
    /**
     * "Measurement's value for boolean variables.
     * 
     * ""False"" and ""True"" states are described using a string defined for each measurement. 
     * 
     * For example, the open/close bit of a circuit breaker will be represented by ""OpenID"" and ""CloseID"" strings."
     * 
     */
    @JsonProperty("sv")
    @JsonPropertyDescription("\"Measurement's value for boolean variables.\n\n\"\"False\"\" and \"\"True\"\" states are described using a string defined for each measurement. \n\nFor example, the open/close bit of a circuit breaker will be represented by \"\"OpenID\"\" and \"\"CloseID\"\" strings.\"")
    private String sv;
    /**
     * Measurement's value for scalar variables
     * 
     */
    @JsonProperty("v")
    @JsonPropertyDescription("Measurement's value for scalar variables")
    private Double v;
    /**
     * Measurement's value for boolean variables not in PDM
     * 
     */
    @JsonProperty("bv")
    @JsonPropertyDescription("Measurement's value for boolean variables not in PDM")
    private Boolean bv;
    /**
     * State
     * 
     */
    @JsonProperty("s")
    @JsonPropertyDescription("State")
    private Integer s = 0;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEventCewsV1CurrentValue() {
    }

    // The all-args constructor stores s as given, so passing null replaces the default of 0 that
    // the no-args constructor keeps; getS then returns an empty Optional.
    public ESXEDMLegacyEventCewsV1CurrentValue(String id, String sv, Double v, Boolean bv, Integer s) {
        this.id = id;
        this.sv = sv;
        this.v = v;
        this.bv = bv;
        this.s = s;
    }

    /**
     * Measurement/Event ID it can contain IDs
     * <p>
     * If this Id = Lst.Id then, it's the main event and others measurement are for Alarm context.
     * In case of (data.id = _cause && data.sv = initEvent), the value of the main event is the init value.
     * 
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * Measurement/Event ID it can contain IDs
     * <p>
     * If this Id = Lst.Id then, it's the main event and others measurement are for Alarm context.
     * In case of (data.id = _cause && data.sv = initEvent), the value of the main event is the init value.
     * 
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * "Measurement's value for boolean variables.
     * 
     * ""False"" and ""True"" states are described using a string defined for each measurement. 
     * 
     * For example, the open/close bit of a circuit breaker will be represented by ""OpenID"" and ""CloseID"" strings."
     * 
     */
    @JsonProperty("sv")
    public Optional<String> getSv() {
        // Absence is reported as an empty Optional rather than null, and NON_ABSENT inclusion
        // means an empty Optional getter leaves "sv" out of the serialized JSON entirely.
        return Optional.ofNullable(this.sv);
    }

    /**
     * "Measurement's value for boolean variables.
     * 
     * ""False"" and ""True"" states are described using a string defined for each measurement. 
     * 
     * For example, the open/close bit of a circuit breaker will be represented by ""OpenID"" and ""CloseID"" strings."
     * 
     */
    @JsonProperty("sv")
    public void setSv(String sv) {
        this.sv = sv;
    }

    /**
     * Measurement's value for scalar variables
     * 
     */
    @JsonProperty("v")
    public Optional<Double> getV() {
        return Optional.ofNullable(this.v);
    }

    /**
     * Measurement's value for scalar variables
     * 
     */
    @JsonProperty("v")
    public void setV(Double v) {
        this.v = v;
    }

    /**
     * Measurement's value for boolean variables not in PDM
     * 
     */
    @JsonProperty("bv")
    public Optional<Boolean> getBv() {
        return Optional.ofNullable(this.bv);
    }

    /**
     * Measurement's value for boolean variables not in PDM
     * 
     */
    @JsonProperty("bv")
    public void setBv(Boolean bv) {
        this.bv = bv;
    }

    /**
     * State
     * 
     */
    @JsonProperty("s")
    public Optional<Integer> getS() {
        // With the field default of 0, a value built through the no-args constructor always
        // serializes "s": 0 unless setS(null) is called explicitly.
        return Optional.ofNullable(this.s);
    }

    /**
     * State
     * 
     */
    @JsonProperty("s")
    public void setS(Integer s) {
        this.s = s;
    }

    // Every field that equals compares is folded in here, so equal objects always hash alike;
    // adding a field means adding it to both methods.
    @Override
    public int hashCode() {
        int result = 1;
        // Each step multiplies by 31 and adds the field hash, with null counting as 0; for example
        // id hash 5 and all else null gives ((((31+5)*31)*31)*31)*31.
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+((this.sv == null)? 0 :this.sv.hashCode()));
        result = ((result* 31)+((this.s == null)? 0 :this.s.hashCode()));
        result = ((result* 31)+((this.bv == null)? 0 :this.bv.hashCode()));
        result = ((result* 31)+((this.v == null)? 0 :this.v.hashCode()));
        return result;
    }

    // Fields are compared null-safely: two nulls match, and a null never matches a non-null value.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEventCewsV1CurrentValue) == false) {
            return false;
        }
        ESXEDMLegacyEventCewsV1CurrentValue rhs = ((ESXEDMLegacyEventCewsV1CurrentValue) other);
        // v is compared with Double.equals, so NaN equals NaN while 0.0 and -0.0 differ, unlike
        // the == operator on primitives.
        return ((((((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))&&((this.sv == rhs.sv)||((this.sv!= null)&&this.sv.equals(rhs.sv))))&&((this.s == rhs.s)||((this.s!= null)&&this.s.equals(rhs.s))))&&((this.bv == rhs.bv)||((this.bv!= null)&&this.bv.equals(rhs.bv))))&&((this.v == rhs.v)||((this.v!= null)&&this.v.equals(rhs.v))));
    }

}
