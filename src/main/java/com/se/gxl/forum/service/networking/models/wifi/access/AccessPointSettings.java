package com.se.gxl.forum.service.networking.models.wifi.access;

import java.util.StringJoiner;

/**
 * The access-point settings object; only its elements are read and written.
 */
public class AccessPointSettings {
    public AccessPointSettingsElements elements;

    @Override
    public String toString() {
        // A null elements prints as "elements=null"; otherwise the text comes from its own
        // toString.
        return new StringJoiner(", ", AccessPointSettings.class.getSimpleName() + "[", "]")
                .add("elements=" + elements)
                .toString();
    }
}
