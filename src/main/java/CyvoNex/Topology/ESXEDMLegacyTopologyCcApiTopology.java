/*
 * Carries the device and gateway lists of a topology and maps them to the JSON properties
 * "devices" and "gateways", written in that order. Each getter wraps its list in Optional, so a
 * null list is omitted while an empty list is still written as []. Equality and hash code compare
 * both lists by content.
 */
package CyvoNex.Topology;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;
import java.util.Optional;

/**
 * Topology of the gateway: the gateway itself and the devices behind it.
 * Both lists start null, so "no list yet" stays distinct from an empty list.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "devices",
    "gateways"
})
public class ESXEDMLegacyTopologyCcApiTopology {

    // The description is empty, so the schema text for this property is blank.
    @JsonProperty("devices")
    @JsonPropertyDescription("")
    private List<ESXEDMLegacyTopologyCcApiDevice> devices;
    @JsonProperty("gateways")
    @JsonPropertyDescription("")
    private List<ESXEDMLegacyTopologyCcApiGateway> gateways;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ESXEDMLegacyTopologyCcApiTopology() {
    }

    // The lists are stored as given, not copied.
    public ESXEDMLegacyTopologyCcApiTopology(List<ESXEDMLegacyTopologyCcApiDevice> devices, List<ESXEDMLegacyTopologyCcApiGateway> gateways) {
        this.devices = devices;
        this.gateways = gateways;
    }

    @JsonProperty("devices")
    public Optional<List<ESXEDMLegacyTopologyCcApiDevice>> getDevices() {
        // Returns the stored list itself, so changes made through it also change this object.
        return Optional.ofNullable(devices);
    }

    @JsonProperty("devices")
    public void setDevices(List<ESXEDMLegacyTopologyCcApiDevice> devices) {
        // Stores the reference as given; null clears the property, so it is left out of the JSON.
        this.devices = devices;
    }

    @JsonProperty("gateways")
    public Optional<List<ESXEDMLegacyTopologyCcApiGateway>> getGateways() {
        return Optional.ofNullable(gateways);
    }

    @JsonProperty("gateways")
    public void setGateways(List<ESXEDMLegacyTopologyCcApiGateway> gateways) {
        this.gateways = gateways;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Both lists null: 31*1+0 = 31 after this line, then 31*31+0 = 961 after the gateways
        // line.
        result = ((result* 31)+((this.devices == null)? 0 :this.devices.hashCode()));
        result = ((result* 31)+((this.gateways == null)? 0 :this.gateways.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ESXEDMLegacyTopologyCcApiTopology) == false) {
            return false;
        }
        ESXEDMLegacyTopologyCcApiTopology rhs = ((ESXEDMLegacyTopologyCcApiTopology) other);
        // Both fields must match, and each comparison is null-safe. Under List.equals, two lists
        // are equal when they hold equal elements in the same order.
        return (((this.devices == rhs.devices)||((this.devices!= null)&&this.devices.equals(rhs.devices)))&&((this.gateways == rhs.gateways)||((this.gateways!= null)&&this.gateways.equals(rhs.gateways))));
    }

}
