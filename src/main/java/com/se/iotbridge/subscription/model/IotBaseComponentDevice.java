package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "$iot.base.component.Device" object of a device notice; only its id is read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IotBaseComponentDevice {

    /**
     * Serialized as "_id". Because of NON_NULL, the key is left out entirely while the id is null.
     */
    @JsonProperty("_id")
    private java.lang.String id;

    @JsonProperty("_id")
    public java.lang.String getId() {
        return id;
    }

    @JsonProperty("_id")
    public void setId(java.lang.String id) {
        this.id = id;
    }
}
