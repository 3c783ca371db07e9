package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "$iot.phys_ident.ProductId" element of a context, holding the product id as its value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class iotPhysIdentProductId {

    /**
     * The product id itself. Because of NON_NULL, it is omitted from written JSON when null.
     */
    @JsonProperty("value")
    private java.lang.String value;

    @JsonProperty("value")
    public java.lang.String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(java.lang.String value) {
        this.value = value;
    }
}
