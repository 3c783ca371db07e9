/*
 * Wraps the list of Network entries that a DiscoveredNetworkList refers to; toString prints it as
 * DiscoveredNetworkListElements[networks=...], showing null when the list is unset.
 */
package com.se.gxl.forum.service.networking.models.wifi.infrastructure;

import java.util.List;
import java.util.StringJoiner;

public class DiscoveredNetworkListElements {

    public List<Network> networks;

    @Override
    public String toString() {
        return new StringJoiner(", ", DiscoveredNetworkListElements.class.getSimpleName() + "[", "]")
                .add("networks=" + networks)
                .toString();
    }
}
