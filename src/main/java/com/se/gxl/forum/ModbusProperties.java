/*
 * Holds the single downstream flag, read from the JSON key "downstream". IOTBPropertiesReader
 * creates one with the flag set to true when the modbus file cannot be loaded.
 */
package com.se.gxl.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.StringJoiner;

/**
 * Unknown keys in the modbus file are ignored during deserialization.
 */
@JsonInclude( JsonInclude.Include.NON_EMPTY )
@JsonIgnoreProperties( ignoreUnknown = true )
class ModbusProperties {

    private final boolean downstream;

    @JsonCreator
    public ModbusProperties(@JsonProperty( "downstream" ) boolean downstream) {
        this.downstream = downstream;
    }

    @JsonProperty( "downstream" )
    public boolean isDownstreamModbusAvailable() {
        return downstream;
    }

    @Override
    public String toString() {
        return new StringJoiner( ", ", ModbusProperties.class
                .getSimpleName() + "[", "]" )
                .add( "downstream=" + downstream )
                .toString();
    }

}
