/*
 * Describes one network interface's addressing: MAC, IPv4 address, netmask, gateway and assignment
 * mode, plus IPv6 enablement and link-local address. Unlike the other models here, its fields are
 * private and are read and written through paired getters and setters. It can be built empty and
 * filled by setters, or filled at once through the seven-argument constructor. toString lists
 * every field except macAddress.
 */
package com.se.gxl.edm.web.internal.networking.models.ip;

import java.util.StringJoiner;

public class PortSettings {
    private String macAddress;
    private String ipv4Address;
    private String ipv4Netmask;
    private String ipv4Gateway;
    private String ipv4AssignmentMode;
    /**
     * Boxed Boolean, so it has three states: true, false, and null for unset.
     */
    private Boolean ipv6IsEnabled;
    private String ipv6LinkLocalAddress;

    /**
     * Leaves every field null, including the boxed ipv6IsEnabled, until setters fill them.
     */
    public PortSettings() {
    }

    /**
     * Arguments are assigned in their declared order. Swapping two String arguments at a call site
     * still compiles and silently mixes up the fields.
     */
    public PortSettings(String macAddress, String ipv4Address, String ipv4Netmask, String ipv4Gateway, String ipv4AssignmentMode, Boolean ipv6IsEnabled, String ipv6LinkLocalAddress) {
        this.macAddress = macAddress;
        this.ipv4Address = ipv4Address;
        this.ipv4Netmask = ipv4Netmask;
        this.ipv4Gateway = ipv4Gateway;
        this.ipv4AssignmentMode = ipv4AssignmentMode;
        this.ipv6IsEnabled = ipv6IsEnabled;
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public String getIpv4Netmask() {
        return ipv4Netmask;
    }

    public String getIpv4Gateway() {
        return ipv4Gateway;
    }

    public String getIpv4AssignmentMode() {
        return ipv4AssignmentMode;
    }

    /**
     * Returns null when the flag was never set. Unboxing that result into a boolean would then
     * throw NullPointerException.
     */
    public Boolean getIpv6IsEnabled() {
        return ipv6IsEnabled;
    }

    public String getIpv6LinkLocalAddress() {
        return ipv6LinkLocalAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public void setIpv4Netmask(String ipv4Netmask) {
        this.ipv4Netmask = ipv4Netmask;
    }

    public void setIpv4Gateway(String ipv4Gateway) {
        this.ipv4Gateway = ipv4Gateway;
    }

    public void setIpv4AssignmentMode(String ipv4AssignmentMode) {
        this.ipv4AssignmentMode = ipv4AssignmentMode;
    }

    public void setIpv6IsEnabled(Boolean ipv6IsEnabled) {
        this.ipv6IsEnabled = ipv6IsEnabled;
    }

    public void setIpv6LinkLocalAddress(String ipv6LinkLocalAddress) {
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
    }

    @Override
    public String toString() {
        // macAddress is left out of this rendering, so two ports that differ only in MAC print
        // identically.
        return new StringJoiner(", ", PortSettings.class.getSimpleName() + "[", "]")
                .add("ipv4Address='" + ipv4Address + "'")
                .add("ipv4Netmask='" + ipv4Netmask + "'")
                .add("ipv4Gateway='" + ipv4Gateway + "'")
                .add("ipv4AssignmentMode='" + ipv4AssignmentMode + "'")
                .add("ipv6IsEnabled=" + ipv6IsEnabled)
                .add("ipv6LinkLocalAddress='" + ipv6LinkLocalAddress + "'")
                .toString();
    }
}
