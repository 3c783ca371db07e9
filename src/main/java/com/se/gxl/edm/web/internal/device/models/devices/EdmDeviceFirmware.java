/*
 * Mutable firmware facet of a device: five public string fields, all null until set, printed in
 * alphabetical order by toString.
 */
package com.se.gxl.edm.web.internal.device.models.devices;

public class EdmDeviceFirmware {
    public String version;
    public String type;
    public String quality;
    public String mode;
    public String updateProtocol;

    @Override
    public String toString() {
        return String.format(
                "EdmDeviceFirmware [mode=%s, quality=%s, type=%s, updateProtocol=%s, version=%s]", mode, quality, type, updateProtocol, version);
    }
}
