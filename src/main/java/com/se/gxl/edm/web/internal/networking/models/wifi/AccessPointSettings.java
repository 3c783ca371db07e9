/*
 * Holds access-point settings as four public mutable strings: SSID, authentication mode,
 * authentication key and MAC address. toString quotes every field in declaration order, so an
 * unset field prints as 'null'.
 */
package com.se.gxl.edm.web.internal.networking.models.wifi;

import java.util.StringJoiner;

public class AccessPointSettings {
    public String ssid;
    public String authenticationMode;
    public String authenticationKey;
    public String macAddress;

    public AccessPointSettings() {
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", AccessPointSettings.class.getSimpleName() + "[", "]")
                .add("ssid='" + ssid + "'")
                .add("authenticationMode='" + authenticationMode + "'")
                .add("authenticationKey='" + authenticationKey + "'")
                .add("macAddress='" + macAddress + "'")
                .toString();
    }
}
