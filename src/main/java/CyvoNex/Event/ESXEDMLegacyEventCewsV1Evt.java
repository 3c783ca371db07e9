package CyvoNex.Event;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Event Data schema
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "rspId",
    "devId",
    "deviceLabel",
    "spec",
    "bt",
    "lst"
})
public class ESXEDMLegacyEventCewsV1Evt {

    /**
     * Unique identifier of the Gateway that has sent the events file.
     * 
     */
    @JsonProperty("rspId")
    @JsonPropertyDescription("Unique identifier of the Gateway that has sent the events file.")
    private String rspId;
    /**
     * Local unique device ID
     * 
     */
    @JsonProperty("devId")
    @JsonPropertyDescription("Local unique device ID")
    private String devId;
    /**
     * The label of the device
     * 
     */
    @JsonProperty("deviceLabel")
    @JsonPropertyDescription("The label of the device")
    private String deviceLabel;
    /**
     * Global reference specification
     * 
     */
    @JsonProperty("spec")
    @JsonPropertyDescription("Global reference specification")
    private String spec;
    /**
     * Base Time : Absolute UTC time reference for all subsequent events.
     * ISO 8601 standard format such as YYYY-MM-DDThh:mm:ss.mmmZ
     * 
     */
    @JsonProperty("bt")
    @JsonPropertyDescription("Base Time : Absolute UTC time reference for all subsequent events.\nISO 8601 standard format such as YYYY-MM-DDThh:mm:ss.mmmZ")
    private String bt;
    /**
     * Collection of all the event messages contained in the file.
     * 
     */
    @JsonProperty("lst")
    @JsonPropertyDescription("Collection of all the event messages contained in the file.")
    private List<ESXEDMLegacyEventCewsV1Lst> lst = new ArrayList<ESXEDMLegacyEventCewsV1Lst>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyEventCewsV1Evt() {
    }

    // The list is stored as given, not copied, so later changes by the caller show through;
    // passing null replaces the default empty list.
    public ESXEDMLegacyEventCewsV1Evt(String rspId, String devId, String deviceLabel, String spec, String bt, List<ESXEDMLegacyEventCewsV1Lst> lst) {
        this.rspId = rspId;
        this.devId = devId;
        this.deviceLabel = deviceLabel;
        this.spec = spec;
        this.bt = bt;
        this.lst = lst;
    }

    /**
     * Unique identifier of the Gateway that has sent the events file.
     * 
     */
    @JsonProperty("rspId")
    public String getRspId() {
        return rspId;
    }

    /**
     * Unique identifier of the Gateway that has sent the events file.
     * 
     */
    @JsonProperty("rspId")
    public void setRspId(String rspId) {
        this.rspId = rspId;
    }

    /**
     * Local unique device ID
     * 
     */
    @JsonProperty("devId")
    public Optional<String> getDevId() {
        // devId and deviceLabel are wrapped as Optional, but rspId, spec and bt are returned raw
        // and may be null.
        return Optional.ofNullable(this.devId);
    }

    /**
     * Local unique device ID
     * 
     */
    @JsonProperty("devId")
    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * The label of the device
     * 
     */
    @JsonProperty("deviceLabel")
    public Optional<String> getDeviceLabel() {
        return Optional.ofNullable(this.deviceLabel);
    }

    /**
     * The label of the device
     * 
     */
    @JsonProperty("deviceLabel")
    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    /**
     * Global reference specification
     * 
     */
    @JsonProperty("spec")
    public String getSpec() {
        return spec;
    }

    /**
     * Global reference specification
     * 
     */
    @JsonProperty("spec")
    public void setSpec(String spec) {
        this.spec = spec;
    }

    /**
     * Base Time : Absolute UTC time reference for all subsequent events.
     * ISO 8601 standard format such as YYYY-MM-DDThh:mm:ss.mmmZ
     * 
     */
    @JsonProperty("bt")
    public String getBt() {
        // bt is kept as a plain string and never parsed or checked here; the offsets t in each
        // list entry are relative to it.
        return bt;
    }

    /**
     * Base Time : Absolute UTC time reference for all subsequent events.
     * ISO 8601 standard format such as YYYY-MM-DDThh:mm:ss.mmmZ
     * 
     */
    @JsonProperty("bt")
    public void setBt(String bt) {
        this.bt = bt;
    }

    /**
     * Collection of all the event messages contained in the file.
     * 
     */
    @JsonProperty("lst")
    public List<ESXEDMLegacyEventCewsV1Lst> getLst() {
        // Returns the live list, so callers can add or remove entries in place; it may be null if
        // set so.
        return lst;
    }

    /**
     * Collection of all the event messages contained in the file.
     * 
     */
    @JsonProperty("lst")
    public void setLst(List<ESXEDMLegacyEventCewsV1Lst> lst) {
        // The list is not copied and may be null; with NON_ABSENT a null list is left out of the
        // output.
        this.lst = lst;
    }

    // Includes lst, so hashing walks every list entry and its nested values; mutating entries
    // after putting this in a hash set breaks lookup.
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.devId == null)? 0 :this.devId.hashCode()));
        result = ((result* 31)+((this.bt == null)? 0 :this.bt.hashCode()));
        result = ((result* 31)+((this.rspId == null)? 0 :this.rspId.hashCode()));
        result = ((result* 31)+((this.deviceLabel == null)? 0 :this.deviceLabel.hashCode()));
        result = ((result* 31)+((this.lst == null)? 0 :this.lst.hashCode()));
        result = ((result* 31)+((this.spec == null)? 0 :this.spec.hashCode()));
        return result;
    }

    // lst is compared with List.equals, so order and element equality both matter.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyEventCewsV1Evt) == false) {
            return false;
        }
        ESXEDMLegacyEventCewsV1Evt rhs = ((ESXEDMLegacyEventCewsV1Evt) other);
        return (((((((this.devId == rhs.devId)||((this.devId!= null)&&this.devId.equals(rhs.devId)))&&((this.bt == rhs.bt)||((this.bt!= null)&&this.bt.equals(rhs.bt))))&&((this.rspId == rhs.rspId)||((this.rspId!= null)&&this.rspId.equals(rhs.rspId))))&&((this.deviceLabel == rhs.deviceLabel)||((this.deviceLabel!= null)&&this.deviceLabel.equals(rhs.deviceLabel))))&&((this.lst == rhs.lst)||((this.lst!= null)&&this.lst.equals(rhs.lst))))&&((this.spec == rhs.spec)||((this.spec!= null)&&this.spec.equals(rhs.spec))));
    }

}
