package com.se.iotbridge.topology.parameters;

/**
 * Cached gateway name and serial number, as read from the forum.
 */
public class GatewayParameter {
    /**
     * Both fields stay null until set, and nothing here requires them to be present.
     */
    private String name;
    private String serialNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
