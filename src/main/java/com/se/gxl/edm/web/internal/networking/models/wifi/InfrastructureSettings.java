/*
 * Holds the settings and status of an infrastructure connection as six public mutable strings,
 * including channel, connection status and MAC address. All six are null on a new instance.
 * toString quotes each one in declaration order, so unset ones print as 'null'.
 */
package com.se.gxl.edm.web.internal.networking.models.wifi;

import java.util.StringJoiner;

public class InfrastructureSettings {
    public String ssid;
    public String authenticationMode;
    public String authenticationKey;
    public String connectionStatus;
    public String channel;
    public String macAddress;

    public InfrastructureSettings() {
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", InfrastructureSettings.class.getSimpleName() + "[", "]")
                .add("ssid='" + ssid + "'")
                .add("authenticationMode='" + authenticationMode + "'")
                .add("authenticationKey='" + authenticationKey + "'")
                .add("connectionStatus='" + connectionStatus + "'")
                .add("channel='" + channel + "'")
                .add("macAddress='" + macAddress + "'")
                .toString();
    }
}
