/*
 * Groups two access point settings elements, the authentication key and the SSID, each a
 * ForumElement of String, with a toString for logs.
 */
package com.se.gxl.forum.service.networking.models.wifi.access;

import com.se.gxl.forum.service.models.ForumElement;

import java.util.StringJoiner;

public class AccessPointSettingsElements {
    public ForumElement<String> authenticationKey;
    public ForumElement<String> ssid;

    @Override
    public String toString() {
        // The authentication key element appears in this output just as ForumElement renders it.
        return new StringJoiner(", ", AccessPointSettingsElements.class.getSimpleName() + "[", "]")
                .add("authenticationKey=" + authenticationKey)
                .add("ssid=" + ssid)
                .toString();
    }
}
