/*
 * Jackson-mapped acknowledgement holding a device-id list, a correlation_data string and a status
 * string, written in that key order. It shares only the correlation_data field with
 * CustomModelUpdateBegin and CustomModelUpdateEnd. Status is a plain string, not an enum, so any
 * text is read and kept without validation. No field has a default, and NON_ABSENT omits whichever
 * stay null.
 */
package custom.model.update.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Acknowledgement of a custom device model update for a device
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
@JsonPropertyOrder({
    "parameters",
    "correlation_data",
    "status"
})
public class CustomModelUpdateAck {

    /**
     * Devices acknowledged
     */
    @JsonProperty("parameters")
    @JsonPropertyDescription("Devices acknowledged")
    private CustomModelDeviceIdsList parameters;
    /**
     * Key identifying the update dialog
     */
    @JsonProperty("correlation_data")
    @JsonPropertyDescription("Key identifying the update dialog")
    private String correlationData;
    /**
     * Forum status of the update, e.g. Std/Inf/Ok
     */
    @JsonProperty("status")
    @JsonPropertyDescription("Forum status of the update, e.g. Std/Inf/Ok")
    private String status;

    /**
     * No args constructor for use in serialization
     * 
     */
    public CustomModelUpdateAck() {
    }

    // Any argument may be null; the parameters object is stored by reference, so editing it later
    // changes this acknowledgement and its hash.
    public CustomModelUpdateAck(CustomModelDeviceIdsList parameters, String correlationData, String status) {
        super();
        this.parameters = parameters;
        this.correlationData = correlationData;
        this.status = status;
    }

    @JsonProperty("parameters")
    public CustomModelDeviceIdsList getParameters() {
        return parameters;
    }

    @JsonProperty("parameters")
    public void setParameters(CustomModelDeviceIdsList parameters) {
        this.parameters = parameters;
    }

    @JsonProperty("correlation_data")
    public String getCorrelationData() {
        return correlationData;
    }

    @JsonProperty("correlation_data")
    public void setCorrelationData(String correlationData) {
        this.correlationData = correlationData;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each null field adds 0 after the multiply: with all three null the result runs 31, 961,
        // 29791.
        result = ((result* 31)+((this.parameters == null)? 0 :this.parameters.hashCode()));
        result = ((result* 31)+((this.correlationData == null)? 0 :this.correlationData.hashCode()));
        result = ((result* 31)+((this.status == null)? 0 :this.status.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof CustomModelUpdateAck) == false) {
            return false;
        }
        CustomModelUpdateAck rhs = ((CustomModelUpdateAck) other);
        // Parameters are compared with CustomModelDeviceIdsList.equals, so two acknowledgements
        // with separate but equal device lists are equal.
        return ((((this.parameters == rhs.parameters)||((this.parameters!= null)&&this.parameters.equals(rhs.parameters)))&&((this.correlationData == rhs.correlationData)||((this.correlationData!= null)&&this.correlationData.equals(rhs.correlationData))))&&((this.status == rhs.status)||((this.status!= null)&&this.status.equals(rhs.status))));
    }

}
