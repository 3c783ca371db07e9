package com.se.iotbridge.cloud.publicationlegacy.formatter;

/**
 * IP and MAC address of a gateway network interface, as written in the CSV header.
 */
public class IpMacEntry {
    /**
     * Same shape as the publication formatter's IpMacEntry but a separate class; a change to one
     * does not reach the other.
     */
    private String ipAddress;
    private String macAddress;

    public IpMacEntry(String ipAddress, String macAddress) {
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
