/*
 * Immutable record of four wireless flags bound to the JSON keys "bluetooth.disabled", "locked",
 * "wifi.disabled" and "zigbee.disabled". The dots are part of the key names, not nested paths.
 */
package com.se.gxl.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.StringJoiner;

/**
 * Unlike the other property classes, this one has no ignoreUnknown setting, so unknown keys follow
 * the mapper's FAIL_ON_UNKNOWN_PROPERTIES setting, which is enabled by default in Jackson.
 */
@JsonInclude( JsonInclude.Include.NON_EMPTY )
class WirelessStateProperties {

    private final boolean isBluetoothDisabled;
    private final boolean isLocked;
    private final boolean isWifiDisabled;
    private final boolean isZigbeeDisabled;

    /**
     * Under Jackson's default settings a missing key arrives as false, because every parameter is
     * a primitive boolean.
     */
    @JsonCreator
    public WirelessStateProperties(
            @JsonProperty( "bluetooth.disabled" ) boolean isBluetoothDisabled,
            @JsonProperty( "locked" ) boolean isLocked,
            @JsonProperty( "wifi.disabled" ) boolean isWifiDisabled,
            @JsonProperty( "zigbee.disabled" ) boolean isZigbeeDisabled) {
        this.isBluetoothDisabled = isBluetoothDisabled;
        this.isLocked = isLocked;
        this.isWifiDisabled = isWifiDisabled;
        this.isZigbeeDisabled = isZigbeeDisabled;
    }

    @JsonProperty( "bluetooth.disabled" )
    public boolean isBluetoothDisabled() {
        return isBluetoothDisabled;
    }

    @JsonProperty( "locked" )
    public boolean isLocked() {
        return isLocked;
    }

    @JsonProperty( "wifi.disabled" )
    public boolean isWifiDisabled() {
        return isWifiDisabled;
    }

    @JsonProperty( "zigbee.disabled" )
    public boolean isZigbeeDisabled() {
        return isZigbeeDisabled;
    }

    @Override
    public String toString() {
        return new StringJoiner( ", ", WirelessStateProperties.class
                .getSimpleName() + "[", "]" )
                .add( "isBluetoothDisabled=" + isBluetoothDisabled )
                .add( "isLocked=" + isLocked )
                .add( "isWifiDisabled=" + isWifiDisabled )
                .add( "isZigbeeDisabled=" + isZigbeeDisabled )
                .toString();
    }

}
