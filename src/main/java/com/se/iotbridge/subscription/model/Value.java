/*
 * JSON model with two optional parts, a device and a connection. Each single-argument constructor
 * fills only one of them, and because null fields are omitted, only the parts that are set appear
 * in the output.
 */
package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Present keys are written with the device key first and the connection key after it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "$iot.base.component.Device",
    "$iot.io_block.Connection"
})
public class Value {

    @JsonProperty("$iot.base.component.Device")
    private IotBaseComponentDevice iotBaseComponentDevice;
    @JsonProperty("$iot.io_block.DigitalInputPin")
    private Connection connection;

    public Value() {
    }

    public Value(IotBaseComponentDevice iotBaseComponentDevice) {
        super();
        this.iotBaseComponentDevice = iotBaseComponentDevice;
    }

    // The two one-argument constructors differ only by parameter type, so a bare null argument is
    // ambiguous to the compiler, and a cast has to pick one.
    public Value(Connection connection) {
        super();
        this.connection = connection;
    }

    @JsonProperty("$iot.base.component.Device")
    public IotBaseComponentDevice getIotBaseComponentDevice() {
        return iotBaseComponentDevice;
    }

    @JsonProperty("$iot.base.component.Device")
    public void setIotBaseComponentDevice(IotBaseComponentDevice iotBaseComponentDevice) {
        this.iotBaseComponentDevice = iotBaseComponentDevice;
    }

    @JsonProperty("$iot.io_block.Connection")
    public Connection getConnection() {
        return connection;
    }

    @JsonProperty("$iot.io_block.Connection")
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Value withIotBaseComponentDevice(IotBaseComponentDevice iotBaseComponentDevice) {
        this.iotBaseComponentDevice = iotBaseComponentDevice;
        return this;
    }

    // Each with method changes this instance and returns it, so both parts can be set in one
    // chain, for example new Value().withIotBaseComponentDevice(d).withConnection(c).
    public Value withConnection(Connection connection) {
        this.connection = connection;
        return this;
    }

}
