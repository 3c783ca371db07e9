package CyvoNex.Event;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * List instance schema
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "id",
    "pdmShortNameId",
    "evtId",
    "spec",
    "t",
    "sev",
    "val",
    "data"
})
public class ESXEDMLegacyEventCewsV1Lst {

    /**
     * Identifier of the event instance
     * 
     */
    @JsonProperty("id")
    @JsonPropertyDescription("Identifier of the event instance")
    private String id;
    /**
     * Pdm identification of the event
     * 
     */
    @JsonProperty("pdmShortNameId")
    @JsonPropertyDescription("Pdm identification of the event")
    private String pdmShortNameId;
    /**
     * Unique identifier of the event message
     * 
     */
    @JsonProperty("evtId")
    @JsonPropertyDescription("Unique identifier of the event message")
    private String evtId;
    /**
     * Local reference specification
     * 
     */
    @JsonProperty("spec")
    @JsonPropertyDescription("Local reference specification")
    private String spec;
    /**
     * Time offset of the event relative to the  base-time reference (in ms)
     * 
     */
    @JsonProperty("t")
    @JsonPropertyDescription("Time offset of the event relative to the  base-time reference (in ms)")
    private Integer t = 0;
    /**
     * Severity of the event
     * 
     * Possible values:
     * 
     * * None
     * * Low
     * * Medium
     * * High
     * 
     */
    @JsonProperty("sev")
    @JsonPropertyDescription("Severity of the event\n\nPossible values:\n\n* None\n* Low\n* Medium\n* High")
    private ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev sev;
    /**
     * Snapshot values (ids = varId, value, threshold, operator)
     * 
     */
    @JsonProperty("val")
    @JsonPropertyDescription("Snapshot values (ids = varId, value, threshold, operator)")
    private List<ESXEDMLegacyEventCewsV1CurrentValue> val = new ArrayList<ESXEDMLegacyEventCewsV1CurrentValue>();
    /**
     * Additional data (ids =  _cause, _evtType, _appearence, _message)
     * 
     */
    @JsonProperty("data")
    @JsonPropertyDescription("Additional data (ids =  _cause, _evtType, _appearence, _message)")
    private List<ESXEDMLegacyEventCewsV1DataValue> data = new ArrayList<ESXEDMLegacyEventCewsV1DataValue>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEventCewsV1Lst() {
    }

    // val and data are stored as given, not copied; null replaces their empty-list defaults and t
    // null replaces its default 0.
    public ESXEDMLegacyEventCewsV1Lst(String id, String pdmShortNameId, String evtId, String spec, Integer t, ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev sev, List<ESXEDMLegacyEventCewsV1CurrentValue> val, List<ESXEDMLegacyEventCewsV1DataValue> data) {
        this.id = id;
        this.pdmShortNameId = pdmShortNameId;
        this.evtId = evtId;
        this.spec = spec;
        this.t = t;
        this.sev = sev;
        this.val = val;
        this.data = data;
    }

    /**
     * Identifier of the event instance
     * 
     */
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * Identifier of the event instance
     * 
     */
    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Pdm identification of the event
     * 
     */
    @JsonProperty("pdmShortNameId")
    public Optional<String> getPdmShortNameId() {
        return Optional.ofNullable(this.pdmShortNameId);
    }

    /**
     * Pdm identification of the event
     * 
     */
    @JsonProperty("pdmShortNameId")
    public void setPdmShortNameId(String pdmShortNameId) {
        this.pdmShortNameId = pdmShortNameId;
    }

    /**
     * Unique identifier of the event message
     * 
     */
    @JsonProperty("evtId")
    public Optional<String> getEvtId() {
        return Optional.ofNullable(this.evtId);
    }

    /**
     * Unique identifier of the event message
     * 
     */
    @JsonProperty("evtId")
    public void setEvtId(String evtId) {
        this.evtId = evtId;
    }

    /**
     * Local reference specification
     * 
     */
    @JsonProperty("spec")
    public Optional<String> getSpec() {
        return Optional.ofNullable(this.spec);
    }

    /**
     * Local reference specification
     * 
     */
    @JsonProperty("spec")
    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * Time offset of the event relative to the  base-time reference (in ms)
     * 
     */
    @JsonProperty("t")
    public Optional<Integer> getT() {
        // t is an Integer in milliseconds; Integer.MAX_VALUE ms is about 24.8 days past bt, so
        // larger offsets cannot be held.
        return Optional.ofNullable(this.t);
    }

    /**
     * Time offset of the event relative to the  base-time reference (in ms)
     * 
     */
    @JsonProperty("t")
    public void setT(Integer t) {
        this.t = t;
    }

    /**
     * Severity of the event
     * 
     * Possible values:
     * 
     * * None
     * * Low
     * * Medium
     * * High
     * 
     */
    @JsonProperty("sev")
    public Optional<ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev> getSev() {
        return Optional.ofNullable(this.sev);
    }

    /**
     * Severity of the event
     * 
     * Possible values:
     * 
     * * None
     * * Low
     * * Medium
     * * High
     * 
     */
    @JsonProperty("sev")
    public void setSev(ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev sev) {
        this.sev = sev;
    }

    /**
     * Snapshot values (ids = varId, value, threshold, operator)
     * 
     */
    @JsonProperty("val")
    public Optional<List<ESXEDMLegacyEventCewsV1CurrentValue>> getVal() {
        // Empty only when val was explicitly set to null; a fresh instance returns an Optional
        // holding an empty list, and NON_ABSENT still writes "val": [].
        return Optional.ofNullable(this.val);
    }

    /**
     * Snapshot values (ids = varId, value, threshold, operator)
     * 
     */
    @JsonProperty("val")
    public void setVal(List<ESXEDMLegacyEventCewsV1CurrentValue> val) {
        this.val = val;
    }

    /**
     * Additional data (ids =  _cause, _evtType, _appearence, _message)
     * 
     */
    @JsonProperty("data")
    public Optional<List<ESXEDMLegacyEventCewsV1DataValue>> getData() {
        // Same as getVal: the Optional wraps the live list, so changes through it alter this
        // object.
        return Optional.ofNullable(this.data);
    }

    /**
     * Additional data (ids =  _cause, _evtType, _appearence, _message)
     * 
     */
    @JsonProperty("data")
    public void setData(List<ESXEDMLegacyEventCewsV1DataValue> data) {
        this.data = data;
    }

    // Must list the same eight fields as equals; null fields contribute 0.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.val == null)? 0 :this.val.hashCode()));
        result = ((result* 31)+((this.t == null)? 0 :this.t.hashCode()));
        result = ((result* 31)+((this.data == null)? 0 :this.data.hashCode()));
        // sev is an enum, so this hash uses identity and can differ between runs.
        result = ((result* 31)+((this.sev == null)? 0 :this.sev.hashCode()));
        result = ((result* 31)+((this.pdmShortNameId == null)? 0 :this.pdmShortNameId.hashCode()));
        result = ((result* 31)+((this.evtId == null)? 0 :this.evtId.hashCode()));
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+((this.spec == null)? 0 :this.spec.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEventCewsV1Lst) == false) {
            return false;
        }
        ESXEDMLegacyEventCewsV1Lst rhs = ((ESXEDMLegacyEventCewsV1Lst) other);
        // val and data compare with List.equals, so element order matters and each element uses
        // its own equals.
        return (((((((((this.val == rhs.val)||((this.val!= null)&&this.val.equals(rhs.val)))&&((this.t == rhs.t)||((this.t!= null)&&this.t.equals(rhs.t))))&&((this.data == rhs.data)||((this.data!= null)&&this.data.equals(rhs.data))))&&((this.sev == rhs.sev)||((this.sev!= null)&&this.sev.equals(rhs.sev))))&&((this.pdmShortNameId == rhs.pdmShortNameId)||((this.pdmShortNameId!= null)&&this.pdmShortNameId.equals(rhs.pdmShortNameId))))&&((this.evtId == rhs.evtId)||((this.evtId!= null)&&this.evtId.equals(rhs.evtId))))&&((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id))))&&((this.spec == rhs.spec)||((this.spec!= null)&&this.spec.equals(rhs.spec))));
    }

    // Wire values are capitalized words such as "None"; "none" or "NONE" do not deserialize.
    public enum ESXEDMLegacyEventCewsV1LstSev {

        NONE("None"),
        LOW("Low"),
        MEDIUM("Medium"),
        HIGH("High");
        private final String value;
        private final static Map<String, ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev> CONSTANTS = new HashMap<String, ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev>();

        static {
            // Fills the lookup table once after all constants exist; wire strings must stay
            // distinct or a later one overwrites.
            for (ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private ESXEDMLegacyEventCewsV1LstSev(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Serialization emits the capitalized wire string, e.g. MEDIUM becomes "Medium".
         */
        @JsonValue
        public String value() {
            return this.value;
        }

        /**
         * Used by Jackson when reading "sev"; an unknown string aborts deserialization of the
         * whole event.
         */
        @JsonCreator
        public static ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev fromValue(String value) {
            // Exact, case-sensitive lookup; a null argument also finds nothing.
            ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev constant = CONSTANTS.get(value);
            if (constant == null) {
                // The rejected input string becomes the exception message.
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

    }

}
