package CyvoNex.Event;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Data Value schema
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "id",
    "sv",
    "v",
    "bv",
    "s"
})
public class ESXEDMLegacyEventCewsV1DataValue {

    /**
     * "Identifier of the property. No more than one property of each type per "data" section. 
     * 
     * id=_cause: 
     *   
     * * "sv" = evt: The message notifies the occurrence of an event
     * * "sv" = initEvent: The message notifies the initialisation of the events' values (after a ComX reboot for example)
     * 
     * id=_evtType:
     * 
     * * "sv" = simple: The message only contains the value of the monitored variable
     * * "sv" = complex: The message contains the value of the monitored variable along with the values of context variables
     * 
     * id=_appearance:
     * 
     * "_appearance" not present when sev="none"
     * 
     * * "bv" = true: The message notifies the appearance of the event
     * * "bv" = false: The message notifies the dis-appearance of the event
     * 
     * Possible values:
     * 
     * * _cause
     * * _evtType
     * * _appearance
     * 
     */
    @JsonProperty("id")
    @JsonPropertyDescription("\"Identifier of the property. No more than one property of each type per \"data\" section. \n\nid=_cause: \n  \n* \"sv\" = evt: The message notifies the occurrence of an event\n* \"sv\" = initEvent: The message notifies the initialisation of the events' values (after a ComX reboot for example)\n\nid=_evtType:\n\n* \"sv\" = simple: The message only contains the value of the monitored variable\n* \"sv\" = complex: The message contains the value of the monitored variable along with the values of context variables\n\nid=_appearance:\n\n\"_appearance\" not present when sev=\"none\"\n\n* \"bv\" = true: The message notifies the appearance of the event\n* \"bv\" = false: The message notifies the dis-appearance of the event\n\nPossible values:\n\n* _cause\n* _evtType\n* _appearance")
    private ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId id;
    /**
     * String Value. Depends on Data.id value.
     * 
     */
    @JsonProperty("sv")
    @JsonPropertyDescription("String Value. Depends on Data.id value.")
    private String sv;
    /**
     * Digital Value
     * 
     */
    @JsonProperty("v")
    @JsonPropertyDescription("Digital Value")
    private Double v;
    /**
     * Boolean Value. Depends on Data.id value.
     * 
     */
    @JsonProperty("bv")
    @JsonPropertyDescription("Boolean Value. Depends on Data.id value.")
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
    public ESXEDMLegacyEventCewsV1DataValue() {
    }

    // Like the no-args path, the constructor does not validate id; a null id is stored and then
    // omitted from JSON output by NON_ABSENT.
    public ESXEDMLegacyEventCewsV1DataValue(ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId id, String sv, Double v, Boolean bv, Integer s) {
        this.id = id;
        this.sv = sv;
        this.v = v;
        this.bv = bv;
        this.s = s;
    }

    /**
     * Identifier of the property; one of _cause, _evtType, _appearance.
     * 
     */
    @JsonProperty("id")
    public ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId getId() {
        return id;
    }

    /**
     * Identifier of the property; one of _cause, _evtType, _appearance.
     * 
     */
    @JsonProperty("id")
    public void setId(ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId id) {
        this.id = id;
    }

    /**
     * String Value. Depends on Data.id value.
     * 
     */
    @JsonProperty("sv")
    public Optional<String> getSv() {
        // An empty Optional here means "sv" was absent in the input or never set; NON_ABSENT then
        // drops it again on output.
        return Optional.ofNullable(this.sv);
    }

    /**
     * String Value. Depends on Data.id value.
     * 
     */
    @JsonProperty("sv")
    public void setSv(String sv) {
        this.sv = sv;
    }

    /**
     * Digital Value
     * 
     */
    @JsonProperty("v")
    public Optional<Double> getV() {
        return Optional.ofNullable(this.v);
    }

    /**
     * Digital Value
     * 
     */
    @JsonProperty("v")
    public void setV(Double v) {
        this.v = v;
    }

    /**
     * Boolean Value. Depends on Data.id value.
     * 
     */
    @JsonProperty("bv")
    public Optional<Boolean> getBv() {
        return Optional.ofNullable(this.bv);
    }

    /**
     * Boolean Value. Depends on Data.id value.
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
        // s defaults to 0, so only an explicit null makes this empty.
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

    // Must stay consistent with equals below: the same five fields, each null mapped to 0.
    @Override
    public int hashCode() {
        int result = 1;
        // id is an enum, so its hash is identity-based and can vary between JVM runs; do not
        // persist these hash values.
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+((this.sv == null)? 0 :this.sv.hashCode()));
        result = ((result* 31)+((this.s == null)? 0 :this.s.hashCode()));
        result = ((result* 31)+((this.bv == null)? 0 :this.bv.hashCode()));
        result = ((result* 31)+((this.v == null)? 0 :this.v.hashCode()));
        return result;
    }

    // Equality covers all five fields, null-safe; two nulls count as equal.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEventCewsV1DataValue) == false) {
            return false;
        }
        ESXEDMLegacyEventCewsV1DataValue rhs = ((ESXEDMLegacyEventCewsV1DataValue) other);
        // id compares by enum identity, so the == branch already decides most cases.
        return ((((((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))&&((this.sv == rhs.sv)||((this.sv!= null)&&this.sv.equals(rhs.sv))))&&((this.s == rhs.s)||((this.s!= null)&&this.s.equals(rhs.s))))&&((this.bv == rhs.bv)||((this.bv!= null)&&this.bv.equals(rhs.bv))))&&((this.v == rhs.v)||((this.v!= null)&&this.v.equals(rhs.v))));
    }

    // Wire values carry a leading underscore, unlike the constant names; only the three listed
    // strings deserialize.
    public enum ESXEDMLegacyEventCewsV1DataValueId {

        CAUSE("_cause"),
        EVT_TYPE("_evtType"),
        APPEARANCE("_appearance");
        private final String value;
        /**
         * Lookup table from wire string to constant, filled once in the static block below.
         */
        private final static Map<String, ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId> CONSTANTS = new HashMap<String, ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId>();

        static {
            // Runs after all constants exist, so values() is complete; duplicate wire strings
            // would make a later constant silently win.
            for (ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyEventCewsV1DataValueId(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Serialization writes the wire string, e.g. EVT_TYPE becomes "_evtType", not the constant
         * name.
         */
        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * Jackson calls this during deserialization, so the exception below makes the whole parse
         * fail.
         */
        @JsonCreator
        public static ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId fromValue(String value) {
            // Matching is exact and case-sensitive: "_Cause" or "cause" is not found; a null value
            // also finds nothing.
            ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId constant = CONSTANTS.get(value);
            if (constant == null) {
                // The unknown input string itself becomes the exception message.
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
