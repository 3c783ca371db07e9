/*
 * Groups three access point information elements, the authentication mode, the number of wireless
 * clients and the SSID, each wrapped in a ForumElement with a typed value; toString lists all
 * three.
 */
package com.se.gxl.forum.service.networking.models.wifi.access;

import com.se.gxl.forum.service.models.ForumElement;

import java.util.StringJoiner;

public class AccessPointInformationElements {
    public ForumElement<String> authenticationMode;
    /**
     * The client count is the only element carrying an Integer, while the other two carry String
     * values.
     */
    public ForumElement<Integer> numberWirelessClient;
    public ForumElement<String> ssid;

    @Override
    public String toString() {
        return new StringJoiner(", ", AccessPointInformationElements.class.getSimpleName() + "[", "]")
                .add("authenticationMode=" + authenticationMode)
                .add("numberWirelessClient=" + numberWirelessClient)
                .add("ssid=" + ssid)
                .toString();
    }
}
