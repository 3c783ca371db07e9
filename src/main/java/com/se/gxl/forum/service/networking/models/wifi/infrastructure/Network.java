package com.se.gxl.forum.service.networking.models.wifi.infrastructure;

import java.util.StringJoiner;

/**
 * One network of the discovered network list. signalLevel is the raw forum level, not a quality
 * band.
 */
public class Network {
    public String authenticationMode;
    public String ssid;
    /**
     * Boxed, so a missing level stays null rather than reading as zero.
     */
    public Integer signalLevel;

    @Override
    public String toString() {
        // A null ssid prints as 'null' inside the quotes.
        return new StringJoiner(", ", Network.class.getSimpleName() + "[", "]")
                .add("authenticationMode='" + authenticationMode + "'")
                .add("ssid='" + ssid + "'")
                .add("signalLevel=" + signalLevel)
                .toString();
    }
}
