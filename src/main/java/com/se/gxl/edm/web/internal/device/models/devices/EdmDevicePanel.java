package com.se.gxl.edm.web.internal.device.models.devices;

/**
 * Panel facet of a device; both fields start null.
 */
public class EdmDevicePanel {
    public String name;
    public String quality;

    /**
     * Leaves both fields null, and toString prints them as "null".
     */
    public EdmDevicePanel() {
    }

    public EdmDevicePanel(String name, String quality) {
        this.name = name;
        this.quality = quality;
    }

    @Override
    public String toString() {
        return String.format("EdmDevicePanel [name=%s, quality=%s]", name, quality);
    }
}
