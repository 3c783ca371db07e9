/*
 * Jackson-mapped holder of one "devices" list of string identifiers, used as the parameters of
 * CustomModelUpdateAck. Equality and hashing depend only on that list, so two holders are equal
 * exactly when their lists hold the same strings in the same order.
 */
package custom.model.update.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * List of device identifiers
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "devices"
})
public class CustomModelDeviceIdsList {

    /**
     * Identifiers of the devices
     */
    @JsonProperty("devices")
    @JsonPropertyDescription("Identifiers of the devices")
    private List<String> devices = new ArrayList<String>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public CustomModelDeviceIdsList() {
    }

    // Keeps the caller's list itself, not a copy, so later changes to that list show through
    // getDevices; null is accepted and stays null.
    public CustomModelDeviceIdsList(List<String> devices) {
        super();
        this.devices = devices;
    }

    @JsonProperty("devices")
    public List<String> getDevices() {
        return devices;
    }

    @JsonProperty("devices")
    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Null counts as 0: an empty list hashes to 1, giving 31 + 1 = 32, while a null list gives
        // 31.
        result = ((result* 31)+((this.devices == null)? 0 :this.devices.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof CustomModelDeviceIdsList) == false) {
            return false;
        }
        CustomModelDeviceIdsList rhs = ((CustomModelDeviceIdsList) other);
        return ((this.devices == rhs.devices)||((this.devices!= null)&&this.devices.equals(rhs.devices)));
    }

}
