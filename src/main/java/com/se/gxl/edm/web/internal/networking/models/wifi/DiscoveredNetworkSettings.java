/*
 * Describes one network found by a scan as three public mutable strings, rendered with a
 * StringBuilder.
 */
package com.se.gxl.edm.web.internal.networking.models.wifi;

public class DiscoveredNetworkSettings {
    public String ssid;
    public String authenticationMode;
    public String signalQuality;

    public DiscoveredNetworkSettings() {
    }

    @Override
    public String toString() {
        // The label is a fixed literal rather than the class name, so output reads
        // DiscoveredNetworkEdm{ and a class rename leaves it unchanged.
        final StringBuilder sb = new StringBuilder("DiscoveredNetworkEdm{");
        sb.append("ssid='").append(ssid).append('\'');
        sb.append(", authenticationMode='").append(authenticationMode).append('\'');
        // Appended without quotes, unlike the other two fields.
        sb.append(", signalQuality=").append(signalQuality);
        sb.append('}');
        return sb.toString();
    }
}
