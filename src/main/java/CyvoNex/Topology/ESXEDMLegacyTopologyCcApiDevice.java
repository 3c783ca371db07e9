/*
 * Holds one device as a Jackson-mapped bean with thirteen properties: facet objects, several
 * strings and a list of data-point beans. Because the points are those beans, a device's equality
 * and hash reach down into every point's fields, events and measurements. Writing goes through the
 * getters, all but getIdentification wrapping their field in Optional. Reading fills an instance
 * through the no-args constructor and the setters or fields.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Nulls and empty Optionals are left out of the written JSON. The default empty dataPoints list is
 * still written, as an empty array. Keys come out in the listed order.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
  "communication",
  "dataPoints",
  "electrical",
  "firmware",
  "hardware",
  "identification",
  "label",
  "localId",
  "name",
  "temporaryEquipmentId",
  "temporaryGatewayId",
  "temporaryPanelId",
  "test"
})
public class ESXEDMLegacyTopologyCcApiDevice {

  @JsonProperty("communication")
  @JsonPropertyDescription("")
  private ESXEDMLegacyTopologyCcApiCommunicationFacet communication;
  // Starts empty, so a device read from JSON without a dataPoints key, or made with the no-args
  // constructor, has a list rather than null.
  @JsonProperty("dataPoints")
  @JsonPropertyDescription("")
  private List<ESXEDMLegacyTopologyCcApiDataPoint> dataPoints = new ArrayList<ESXEDMLegacyTopologyCcApiDataPoint>();
  @JsonProperty("electrical")
  @JsonPropertyDescription("")
  private ESXEDMLegacyTopologyCcApiElectricalFacet electrical;
  @JsonProperty("firmware")
  @JsonPropertyDescription("")
  private ESXEDMLegacyTopologyCcApiFirmwareFacet firmware;
  @JsonProperty("hardware")
  @JsonPropertyDescription("")
  private ESXEDMLegacyTopologyCcApiHardwareFacet hardware;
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
  // The three temporary ids are plain strings with no format check; whatever text is set is stored
  // and written as given.
  @JsonProperty("temporaryEquipmentId")
  @JsonPropertyDescription("")
  private String temporaryEquipmentId;
  @JsonProperty("temporaryGatewayId")
  @JsonPropertyDescription("")
  private String temporaryGatewayId;
  @JsonProperty("temporaryPanelId")
  @JsonPropertyDescription("")
  private String temporaryPanelId;
  @JsonProperty("test")
  @JsonPropertyDescription("")
  private ESXEDMLegacyTopologyCcApiTest test;

  /**
   * No args constructor for use in serialization
   * 
   */
  public ESXEDMLegacyTopologyCcApiDevice() {
  }

  // Assigns every argument directly, with no copying or null checks. Passing null for dataPoints
  // replaces the empty-list default, and the passed list stays shared with the caller.
  public ESXEDMLegacyTopologyCcApiDevice(ESXEDMLegacyTopologyCcApiCommunicationFacet communication, List<ESXEDMLegacyTopologyCcApiDataPoint> dataPoints, ESXEDMLegacyTopologyCcApiElectricalFacet electrical, ESXEDMLegacyTopologyCcApiFirmwareFacet firmware, ESXEDMLegacyTopologyCcApiHardwareFacet hardware, ESXEDMLegacyTopologyCcApiIdentificationFacet identification, String label, String localId, String name, String temporaryEquipmentId, String temporaryGatewayId, String temporaryPanelId, ESXEDMLegacyTopologyCcApiTest test) {
    super();
    this.communication = communication;
    this.dataPoints = dataPoints;
    this.electrical = electrical;
    this.firmware = firmware;
    this.hardware = hardware;
    this.identification = identification;
    this.label = label;
    this.localId = localId;
    this.name = name;
    this.temporaryEquipmentId = temporaryEquipmentId;
    this.temporaryGatewayId = temporaryGatewayId;
    this.temporaryPanelId = temporaryPanelId;
    this.test = test;
  }

  @JsonProperty("communication")
  public Optional<ESXEDMLegacyTopologyCcApiCommunicationFacet> getCommunication() {
    return Optional.ofNullable(communication);
  }

  @JsonProperty("communication")
  public void setCommunication(ESXEDMLegacyTopologyCcApiCommunicationFacet communication) {
    this.communication = communication;
  }

  // Wraps the stored list itself, so the Optional is empty only when the list was set to null.
  // Adding to the returned list adds to this device and changes its hash.
  @JsonProperty("dataPoints")
  public Optional<List<ESXEDMLegacyTopologyCcApiDataPoint>> getDataPoints() {
    return Optional.ofNullable(dataPoints);
  }

  // Stores the caller's list as is; later changes the caller makes to it show through this device.
  @JsonProperty("dataPoints")
  public void setDataPoints(List<ESXEDMLegacyTopologyCcApiDataPoint> dataPoints) {
    this.dataPoints = dataPoints;
  }

  @JsonProperty("electrical")
  public Optional<ESXEDMLegacyTopologyCcApiElectricalFacet> getElectrical() {
    return Optional.ofNullable(electrical);
  }

  @JsonProperty("electrical")
  public void setElectrical(ESXEDMLegacyTopologyCcApiElectricalFacet electrical) {
    this.electrical = electrical;
  }

  @JsonProperty("firmware")
  public Optional<ESXEDMLegacyTopologyCcApiFirmwareFacet> getFirmware() {
    return Optional.ofNullable(firmware);
  }

  @JsonProperty("firmware")
  public void setFirmware(ESXEDMLegacyTopologyCcApiFirmwareFacet firmware) {
    this.firmware = firmware;
  }

  @JsonProperty("hardware")
  public Optional<ESXEDMLegacyTopologyCcApiHardwareFacet> getHardware() {
    return Optional.ofNullable(hardware);
  }

  @JsonProperty("hardware")
  public void setHardware(ESXEDMLegacyTopologyCcApiHardwareFacet hardware) {
    this.hardware = hardware;
  }

  // The only getter here that returns the raw field, so it yields null when no identification is
  // set, and callers must check for that.
  @JsonProperty("identification")
  public ESXEDMLegacyTopologyCcApiIdentificationFacet getIdentification() {
    return identification;
  }

  @JsonProperty("identification")
  public void setIdentification(ESXEDMLegacyTopologyCcApiIdentificationFacet identification) {
    this.identification = identification;
  }

  @JsonProperty("label")
  public Optional<String> getLabel() {
    return Optional.ofNullable(label);
  }

  @JsonProperty("label")
  public void setLabel(String label) {
    this.label = label;
  }

  // Unlike the data point's getLocalId, this one wraps localId in an Optional.
  @JsonProperty("localId")
  public Optional<String> getLocalId() {
    return Optional.ofNullable(localId);
  }

  @JsonProperty("localId")
  public void setLocalId(String localId) {
    this.localId = localId;
  }

  @JsonProperty("name")
  public Optional<String> getName() {
    return Optional.ofNullable(name);
  }

  @JsonProperty("name")
  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("temporaryEquipmentId")
  public Optional<String> getTemporaryEquipmentId() {
    return Optional.ofNullable(temporaryEquipmentId);
  }

  @JsonProperty("temporaryEquipmentId")
  public void setTemporaryEquipmentId(String temporaryEquipmentId) {
    this.temporaryEquipmentId = temporaryEquipmentId;
  }

  @JsonProperty("temporaryGatewayId")
  public Optional<String> getTemporaryGatewayId() {
    return Optional.ofNullable(temporaryGatewayId);
  }

  @JsonProperty("temporaryGatewayId")
  public void setTemporaryGatewayId(String temporaryGatewayId) {
    this.temporaryGatewayId = temporaryGatewayId;
  }

  @JsonProperty("temporaryPanelId")
  public Optional<String> getTemporaryPanelId() {
    return Optional.ofNullable(temporaryPanelId);
  }

  @JsonProperty("temporaryPanelId")
  public void setTemporaryPanelId(String temporaryPanelId) {
    this.temporaryPanelId = temporaryPanelId;
  }

  @JsonProperty("test")
  public Optional<ESXEDMLegacyTopologyCcApiTest> getTest() {
    return Optional.ofNullable(test);
  }

  @JsonProperty("test")
  public void setTest(ESXEDMLegacyTopologyCcApiTest test) {
    this.test = test;
  }

  // Combines the thirteen fields in a fixed order: multiply by 31, then add each field's hash,
  // with 0 for null. If temporaryEquipmentId and temporaryGatewayId are both null, the value goes
  // 1, 31, 961. Int overflow wraps silently. The dataPoints term hashes every point in turn, so
  // the cost grows with the number of points and their events and measurements.
  @Override
  public int hashCode() {
    int result = 1;
    result = ((result* 31)+((this.temporaryEquipmentId == null)? 0 :this.temporaryEquipmentId.hashCode()));
    result = ((result* 31)+((this.temporaryGatewayId == null)? 0 :this.temporaryGatewayId.hashCode()));
    result = ((result* 31)+((this.test == null)? 0 :this.test.hashCode()));
    result = ((result* 31)+((this.electrical == null)? 0 :this.electrical.hashCode()));
    result = ((result* 31)+((this.label == null)? 0 :this.label.hashCode()));
    result = ((result* 31)+((this.localId == null)? 0 :this.localId.hashCode()));
    result = ((result* 31)+((this.identification == null)? 0 :this.identification.hashCode()));
    result = ((result* 31)+((this.temporaryPanelId == null)? 0 :this.temporaryPanelId.hashCode()));
    result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
    // A list's hash depends on its elements' order, so the same points in another order generally
    // give a different value.
    result = ((result* 31)+((this.dataPoints == null)? 0 :this.dataPoints.hashCode()));
    result = ((result* 31)+((this.communication == null)? 0 :this.communication.hashCode()));
    result = ((result* 31)+((this.firmware == null)? 0 :this.firmware.hashCode()));
    result = ((result* 31)+((this.hardware == null)? 0 :this.hardware.hashCode()));
    return result;
  }

  // Two devices are equal when every field matches by reference or by equals, with null matching
  // only null. The chain stops at the first field that differs.
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // Rejects null and any object that is not a device; instances of a subclass pass this check.
    if ((other instanceof ESXEDMLegacyTopologyCcApiDevice) == false) {
      return false;
    }
    ESXEDMLegacyTopologyCcApiDevice rhs = ((ESXEDMLegacyTopologyCcApiDevice) other);
    // The dataPoints lists compare pairwise in order through the data-point equals, so the same
    // points in a different order make two devices unequal.
    return ((((((((((((((this.temporaryEquipmentId == rhs.temporaryEquipmentId)||((this.temporaryEquipmentId!= null)&&this.temporaryEquipmentId.equals(rhs.temporaryEquipmentId)))&&((this.temporaryGatewayId == rhs.temporaryGatewayId)||((this.temporaryGatewayId!= null)&&this.temporaryGatewayId.equals(rhs.temporaryGatewayId))))&&((this.test == rhs.test)||((this.test!= null)&&this.test.equals(rhs.test))))&&((this.electrical == rhs.electrical)||((this.electrical!= null)&&this.electrical.equals(rhs.electrical))))&&((this.label == rhs.label)||((this.label!= null)&&this.label.equals(rhs.label))))&&((this.localId == rhs.localId)||((this.localId!= null)&&this.localId.equals(rhs.localId))))&&((this.identification == rhs.identification)||((this.identification!= null)&&this.identification.equals(rhs.identification))))&&((this.temporaryPanelId == rhs.temporaryPanelId)||((this.temporaryPanelId!= null)&&this.temporaryPanelId.equals(rhs.temporaryPanelId))))&&((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name))))&&((this.dataPoints == rhs.dataPoints)||((this.dataPoints!= null)&&this.dataPoints.equals(rhs.dataPoints))))&&((this.communication == rhs.communication)||((this.communication!= null)&&this.communication.equals(rhs.communication))))&&((this.firmware == rhs.firmware)||((this.firmware!= null)&&this.firmware.equals(rhs.firmware))))&&((this.hardware == rhs.hardware)||((this.hardware!= null)&&this.hardware.equals(rhs.hardware))));
  }

}
