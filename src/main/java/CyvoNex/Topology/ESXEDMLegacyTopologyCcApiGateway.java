/*
 * Models a gateway entry in a topology as a Jackson-mapped object made of five facet objects
 * (communication, electrical, firmware, hardware, identification) and six string fields. Callers
 * build one either with the all-arguments constructor or with the no-argument constructor followed
 * by setters. Reads go through getters that mostly return Optional. Jackson uses the same
 * annotated accessors to read and write JSON, and leaves out any unset value. equals and hashCode
 * compare every field, so two gateways are equal only if their nested facets are equal as well;
 * for the shown electrical and firmware facets, that is field by field.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

/**
 * The JSON field order is fixed alphabetically here, independent of the order of the fields in
 * equals and hashCode.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "communication",
    "electrical",
    "firmware",
    "hardware",
    "identification",
    "label",
    "localId",
    "name",
    "temporaryEquipmentId",
    "temporaryId",
    "temporaryPanelId"
})
public class ESXEDMLegacyTopologyCcApiGateway {

    // Each facet is a separate mutable object held by reference, so changes made through its own
    // setters show up in this gateway's equality and hash.
    @JsonProperty("communication")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiCommunicationFacet communication;
    @JsonProperty("electrical")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiElectricalFacet electrical;
    @JsonProperty("firmware")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiFirmwareFacet firmware;
    @JsonProperty("hardware")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiHardwareFacet hardware;
    // Identification is the one facet whose getter returns the raw object instead of an Optional.
    @JsonProperty("identification")
    @JsonPropertyDescription("")
    private ESXEDMLegacyTopologyCcApiIdentificationFacet identification;
    @JsonProperty("label")
    @JsonPropertyDescription("")
    private String label;
    @JsonProperty("localId")
    @JsonPropertyDescription("")
    private String localId;
    @JsonProperty("name")
    @JsonPropertyDescription("")
    private String name;
    @JsonProperty("temporaryEquipmentId")
    @JsonPropertyDescription("")
    private String temporaryEquipmentId;
    // Like identification, temporaryId has a getter that returns the raw value, so callers must
    // handle null themselves.
    @JsonProperty("temporaryId")
    @JsonPropertyDescription("")
    private String temporaryId;
    @JsonProperty("temporaryPanelId")
    @JsonPropertyDescription("")
    private String temporaryPanelId;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiGateway() {
    }

    // Assigns all eleven values without checking them; the facet arguments are stored as the same
    // instances, not copies.
    public ESXEDMLegacyTopologyCcApiGateway(ESXEDMLegacyTopologyCcApiCommunicationFacet communication, ESXEDMLegacyTopologyCcApiElectricalFacet electrical, ESXEDMLegacyTopologyCcApiFirmwareFacet firmware, ESXEDMLegacyTopologyCcApiHardwareFacet hardware, ESXEDMLegacyTopologyCcApiIdentificationFacet identification, String label, String localId, String name, String temporaryEquipmentId, String temporaryId, String temporaryPanelId) {
        this.communication = communication;
        this.electrical = electrical;
        this.firmware = firmware;
        this.hardware = hardware;
        this.identification = identification;
        this.label = label;
        this.localId = localId;
        this.name = name;
        this.temporaryEquipmentId = temporaryEquipmentId;
        this.temporaryId = temporaryId;
        this.temporaryPanelId = temporaryPanelId;
    }

    /**
     * 
     * @return
     *     The communication
     */
    @JsonProperty("communication")
    public Optional<ESXEDMLegacyTopologyCcApiCommunicationFacet> getCommunication() {
        // An unset facet reads as Optional.empty(), and it is also left out of serialized output.
        return Optional.ofNullable(communication);
    }

    /**
     * 
     * @param communication
     *     The communication
     */
    @JsonProperty("communication")
    public void setCommunication(ESXEDMLegacyTopologyCcApiCommunicationFacet communication) {
        this.communication = communication;
    }

    /**
     * 
     * @return
     *     The electrical
     */
    @JsonProperty("electrical")
    public Optional<ESXEDMLegacyTopologyCcApiElectricalFacet> getElectrical() {
        return Optional.ofNullable(electrical);
    }

    /**
     * 
     * @param electrical
     *     The electrical
     */
    @JsonProperty("electrical")
    public void setElectrical(ESXEDMLegacyTopologyCcApiElectricalFacet electrical) {
        this.electrical = electrical;
    }

    /**
     * 
     * @return
     *     The firmware
     */
    @JsonProperty("firmware")
    public Optional<ESXEDMLegacyTopologyCcApiFirmwareFacet> getFirmware() {
        return Optional.ofNullable(firmware);
    }

    /**
     * 
     * @param firmware
     *     The firmware
     */
    @JsonProperty("firmware")
    public void setFirmware(ESXEDMLegacyTopologyCcApiFirmwareFacet firmware) {
        this.firmware = firmware;
    }

    /**
     * 
     * @return
     *     The hardware
     */
    @JsonProperty("hardware")
    public Optional<ESXEDMLegacyTopologyCcApiHardwareFacet> getHardware() {
        return Optional.ofNullable(hardware);
    }

    /**
     * 
     * @param hardware
     *     The hardware
     */
    @JsonProperty("hardware")
    public void setHardware(ESXEDMLegacyTopologyCcApiHardwareFacet hardware) {
        this.hardware = hardware;
    }

    /**
     * 
     * @return
     *     The identification
     */
    @JsonProperty("identification")
    public ESXEDMLegacyTopologyCcApiIdentificationFacet getIdentification() {
        // Returns null when no identification is set; there is no Optional wrapper here, unlike
        // getCommunication.
        return identification;
    }

    /**
     * 
     * @param identification
     *     The identification
     */
    @JsonProperty("identification")
    public void setIdentification(ESXEDMLegacyTopologyCcApiIdentificationFacet identification) {
        this.identification = identification;
    }

    /**
     * 
     * @return
     *     The label
     */
    @JsonProperty("label")
    public Optional<String> getLabel() {
        return Optional.ofNullable(label);
    }

    /**
     * 
     * @param label
     *     The label
     */
    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 
     * @return
     *     The localId
     */
    @JsonProperty("localId")
    public Optional<String> getLocalId() {
        return Optional.ofNullable(localId);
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
     *     The name
     */
    @JsonProperty("name")
    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    /**
     * 
     * @param name
     *     The name
     */
    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 
     * @return
     *     The temporaryEquipmentId
     */
    @JsonProperty("temporaryEquipmentId")
    public Optional<String> getTemporaryEquipmentId() {
        return Optional.ofNullable(temporaryEquipmentId);
    }

    /**
     * 
     * @param temporaryEquipmentId
     *     The temporaryEquipmentId
     */
    @JsonProperty("temporaryEquipmentId")
    public void setTemporaryEquipmentId(String temporaryEquipmentId) {
        this.temporaryEquipmentId = temporaryEquipmentId;
    }

    /**
     * 
     * @return
     *     The temporaryId
     */
    @JsonProperty("temporaryId")
    public String getTemporaryId() {
        // Returns the raw string, which may be null, unlike the Optional-returning getters for the
        // other two temporary identifiers.
        return temporaryId;
    }

    /**
     * 
     * @param temporaryId
     *     The temporaryId
     */
    @JsonProperty("temporaryId")
    public void setTemporaryId(String temporaryId) {
        this.temporaryId = temporaryId;
    }

    /**
     * 
     * @return
     *     The temporaryPanelId
     */
    @JsonProperty("temporaryPanelId")
    public Optional<String> getTemporaryPanelId() {
        return Optional.ofNullable(temporaryPanelId);
    }

    /**
     * 
     * @param temporaryPanelId
     *     The temporaryPanelId
     */
    @JsonProperty("temporaryPanelId")
    public void setTemporaryPanelId(String temporaryPanelId) {
        this.temporaryPanelId = temporaryPanelId;
    }

    // Uses the 31-multiplier fold over all eleven fields, starting at 1, with null counting as 0,
    // so an all-null gateway hashes to 31 raised to the eleventh power, truncated to int. Nested
    // facets add their own hashCode, so the result depends on their contents.
    @Override
    public int hashCode() {
        int result = 1;
        // The order of terms changes the result: each earlier field is multiplied by 31 once more
        // for every later term.
        result = ((result* 31)+((this.temporaryEquipmentId == null)? 0 :this.temporaryEquipmentId.hashCode()));
        result = ((result* 31)+((this.identification == null)? 0 :this.identification.hashCode()));
        result = ((result* 31)+((this.temporaryPanelId == null)? 0 :this.temporaryPanelId.hashCode()));
        result = ((result* 31)+((this.temporaryId == null)? 0 :this.temporaryId.hashCode()));
        result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
        // For the shown electrical facet, this delegates to its five-field hash, so changing a
        // rated voltage on that facet changes this gateway's hash too.
        result = ((result* 31)+((this.electrical == null)? 0 :this.electrical.hashCode()));
        result = ((result* 31)+((this.label == null)? 0 :this.label.hashCode()));
        result = ((result* 31)+((this.communication == null)? 0 :this.communication.hashCode()));
        result = ((result* 31)+((this.firmware == null)? 0 :this.firmware.hashCode()));
        result = ((result* 31)+((this.localId == null)? 0 :this.localId.hashCode()));
        result = ((result* 31)+((this.hardware == null)? 0 :this.hardware.hashCode()));
        return result;
    }

    // Checks the same eleven fields as hashCode, so equal gateways always hash the same.
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // A null argument or an object of another type fails here; an instance of a subclass
        // passes this check.
        if ((other instanceof ESXEDMLegacyTopologyCcApiGateway) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiGateway rhs = ((ESXEDMLegacyTopologyCcApiGateway) other);
        // The fields are joined with &&, so the comparison stops at the first mismatch. Each field
        // matches when both sides are null or the same reference, or when this side equals the
        // other; nested facets are compared with their own equals.
        return ((((((((((((this.temporaryEquipmentId == rhs.temporaryEquipmentId)||((this.temporaryEquipmentId!= null)&&this.temporaryEquipmentId.equals(rhs.temporaryEquipmentId)))&&((this.identification == rhs.identification)||((this.identification!= null)&&this.identification.equals(rhs.identification))))&&((this.temporaryPanelId == rhs.temporaryPanelId)||((this.temporaryPanelId!= null)&&this.temporaryPanelId.equals(rhs.temporaryPanelId))))&&((this.temporaryId == rhs.temporaryId)||((this.temporaryId!= null)&&this.temporaryId.equals(rhs.temporaryId))))&&((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name))))&&((this.electrical == rhs.electrical)||((this.electrical!= null)&&this.electrical.equals(rhs.electrical))))&&((this.label == rhs.label)||((this.label!= null)&&this.label.equals(rhs.label))))&&((this.communication == rhs.communication)||((this.communication!= null)&&this.communication.equals(rhs.communication))))&&((this.firmware == rhs.firmware)||((this.firmware!= null)&&this.firmware.equals(rhs.firmware))))&&((this.localId == rhs.localId)||((this.localId!= null)&&this.localId.equals(rhs.localId))))&&((this.hardware == rhs.hardware)||((this.hardware!= null)&&this.hardware.equals(rhs.hardware))));
    }

}
