/*
 * Immutable feature flags read from a JSON object with the keys local_energy_server, wifi,
 * wireless_disable and zigbee. The same keys are used when it is serialized. Unknown JSON keys are
 * ignored. A missing key reaches the primitive constructor parameter as false under Jackson's
 * default settings.
 */
package com.se.gxl.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.StringJoiner;

/**
 * NON_EMPTY affects only serialization, and ignoreUnknown lets the properties file carry keys that
 * this class does not map.
 */
@JsonInclude( JsonInclude.Include.NON_EMPTY )
@JsonIgnoreProperties( ignoreUnknown = true )
class GlobalProperties {

    private final boolean lesFeatureAvailable;
    private final boolean wifiFeatureAvailable;
    private final boolean secureWirelessDisabledFeatureAvailable;
    private final boolean zigbeeFeatureAvailable;

    /**
     * Jackson builds the object through this constructor, so the fields can stay final.
     */
    @JsonCreator
    public GlobalProperties(@JsonProperty( "local_energy_server" ) boolean
                                    lesFeatureAvailable,
                            @JsonProperty( "wifi" ) boolean
                                    wifiFeatureAvailable,
                            @JsonProperty( "wireless_disable" ) boolean
                                    secureWirelessDisabledFeatureAvailable,
                            @JsonProperty( "zigbee" ) boolean
                                    zigbeeFeatureAvailable) {
        this.lesFeatureAvailable = lesFeatureAvailable;
        this.wifiFeatureAvailable = wifiFeatureAvailable;
        this.secureWirelessDisabledFeatureAvailable =
                secureWirelessDisabledFeatureAvailable;
        this.zigbeeFeatureAvailable = zigbeeFeatureAvailable;
    }

    @JsonProperty( "local_energy_server" )
    public boolean isLESFeatureAvailable() {
        return lesFeatureAvailable;
    }

    @JsonProperty( "wifi" )
    public boolean isWifiFeatureAvailable() {
        return wifiFeatureAvailable;
    }

    @JsonProperty( "wireless_disable" )
    public boolean isSecureWirelessDisabledFeatureAvailable() {
        return secureWirelessDisabledFeatureAvailable;
    }

    @JsonProperty( "zigbee" )
    public boolean isZigbeeFeatureAvailable() {
        return zigbeeFeatureAvailable;
    }

    @Override
    public String toString() {
        // Produces text such as "GlobalProperties[lesFeatureAvailable=true,
        // wifiFeatureAvailable=false, wirelessDisableFeatureAvailable=false,
        // zigbeeFeatureAvailable=false]".
        return new StringJoiner( ", ", GlobalProperties.class.getSimpleName
                () +
                "[", "]" )
                .add( "lesFeatureAvailable=" + lesFeatureAvailable )
                .add( "wifiFeatureAvailable=" + wifiFeatureAvailable )
                .add( "wirelessDisableFeatureAvailable=" +
                        secureWirelessDisabledFeatureAvailable )
                .add( "zigbeeFeatureAvailable=" + zigbeeFeatureAvailable )
                .toString();
    }
}
