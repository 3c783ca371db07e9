/*
 * Mutable hardware facet of a device, with public string fields that default to null.
 */
package com.se.gxl.edm.web.internal.device.models.devices;

public class EdmDeviceHardware {
    public String version;
    public String updateProtocol;
    public String boot;
    public String quality;
    public String type;

    public EdmDeviceHardware() {
    }

    /**
     * Sets only version, quality and type; boot and updateProtocol stay null.
     */
    public EdmDeviceHardware(String version, String quality, String type) {
        this.version = version;
        this.quality = quality;
        this.type = type;
    }

    @Override
    public String toString() {
        return String.format("EdmDeviceHardware [boot=%s, quality=%s, updateProtocol=%s, version=%s]", boot,
                quality, updateProtocol, version);
    }
}
