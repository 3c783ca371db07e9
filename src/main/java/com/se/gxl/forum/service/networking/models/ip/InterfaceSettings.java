/*
 * Settings counterpart of the interface data, with the same six IP fields as public members and no
 * MAC address; callers write fields directly and toString prints them in declaration order.
 */
package com.se.gxl.forum.service.networking.models.ip;

import java.util.StringJoiner;

public class InterfaceSettings {
    public String ipv4Address;
    public String ipv4Netmask;
    public String ipv4Gateway;
    public String ipv4AssignmentMode;
    /**
     * ipv6IsEnabled is text, not a boolean, so null means unset rather than false.
     */
    public String ipv6IsEnabled;
    public String ipv6LinkLocalAddress;

    @Override
    public String toString() {
        return new StringJoiner(", ", InterfaceSettings.class.getSimpleName() + "[", "]")
                .add("ipv4Address='" + ipv4Address + "'")
                .add("ipv4Netmask='" + ipv4Netmask + "'")
                .add("ipv4Gateway='" + ipv4Gateway + "'")
                .add("ipv4AssignmentMode='" + ipv4AssignmentMode + "'")
                .add("ipv6IsEnabled='" + ipv6IsEnabled + "'")
                .add("ipv6LinkLocalAddress='" + ipv6LinkLocalAddress + "'")
                .toString();
    }
}
