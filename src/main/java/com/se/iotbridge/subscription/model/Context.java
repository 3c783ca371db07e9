/*
 * JSON model wrapping one value under the single literal key "$iot.phys_ident.ProductId", typed by
 * the lower-case class iotPhysIdentProductId. Jackson reads the dots in that key as part of one
 * property name, not as a nested path.
 */
package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
"$iot.phys_ident.ProductId"
})

public class Context {

    @JsonProperty("$iot.phys_ident.ProductId")
    private iotPhysIdentProductId iotPhysIdentProductId;

    public Context() {
    }

    public Context(iotPhysIdentProductId iotPhysIdentProductId) {
        super();
        this.iotPhysIdentProductId = iotPhysIdentProductId;
    }
    
    @JsonProperty("$iot.phys_ident.ProductId")
    public iotPhysIdentProductId getIotPhysIdentProductId() {
    return iotPhysIdentProductId;
    }

    @JsonProperty("$iot.phys_ident.ProductId")
    public void setIotPhysIdentProductId(iotPhysIdentProductId iotPhysIdentProductId) {
        this.iotPhysIdentProductId = iotPhysIdentProductId;
    }

    // The dollar sign is legal in a Java method name. Like the setter, this replaces the held
    // value, and it then returns this instance for chaining.
    public Context with$iotPhysIdentProductId(iotPhysIdentProductId iotPhysIdentProductId) {
        this.iotPhysIdentProductId = iotPhysIdentProductId;
        return this;
    }

}
