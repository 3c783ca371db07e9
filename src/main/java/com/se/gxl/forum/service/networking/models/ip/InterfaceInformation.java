/*
 * Carries, all as strings, one network interface's IPv4 address, netmask, gateway and assignment
 * mode, its IPv6 enable flag and link-local address, and an optional MAC address. Values enter
 * through either constructor or the setters and leave through the getters, with no checking or
 * conversion. haveNullFields lets a caller test whether any IP value was filled in, and toString
 * prints all seven fields.
 */
package com.se.gxl.forum.service.networking.models.ip;

import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Stream;

public class InterfaceInformation {

    /**
     * All seven fields stay null until set, because the no-argument constructor assigns nothing.
     */
    private String ipv4Address;
    private String ipv4Netmask;
    private String ipv4Gateway;
    private String ipv4AssignmentMode;
    /**
     * ipv6IsEnabled is text, not a boolean, so whatever value arrives, including null, passes
     * through unchanged.
     */
    private String ipv6IsEnabled;
    private String ipv6LinkLocalAddress;
    private String macAddress;

    public InterfaceInformation() {
    }

    /**
     * Leaves macAddress null, the same as the default constructor, for callers without a MAC
     * address; the seven-argument form below also sets it.
     */
    public InterfaceInformation(String ipv4Address, String ipv4Netmask, String ipv4Gateway, String ipv4AssignmentMode, String ipv6IsEnabled, String ipv6LinkLocalAddress) {
        this.ipv4Address = ipv4Address;
        this.ipv4Netmask = ipv4Netmask;
        this.ipv4Gateway = ipv4Gateway;
        this.ipv4AssignmentMode = ipv4AssignmentMode;
        this.ipv6IsEnabled = ipv6IsEnabled;
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
        this.macAddress = null;
    }

    public InterfaceInformation(String ipv4Address, String ipv4Netmask, String ipv4Gateway, String ipv4AssignmentMode, String ipv6IsEnabled, String ipv6LinkLocalAddress, String macAddress) {
        this.ipv4Address = ipv4Address;
        this.ipv4Netmask = ipv4Netmask;
        this.ipv4Gateway = ipv4Gateway;
        this.ipv4AssignmentMode = ipv4AssignmentMode;
        this.ipv6IsEnabled = ipv6IsEnabled;
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
        this.macAddress = macAddress;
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

    public String getIpv6IsEnabled() {
        return ipv6IsEnabled;
    }

    public String getIpv6LinkLocalAddress() {
        return ipv6LinkLocalAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public boolean haveNullFields() {
        return Stream.of(ipv4Address, ipv4Netmask, ipv4Gateway, ipv4AssignmentMode, ipv6IsEnabled, ipv6LinkLocalAddress)
                .allMatch(Objects::isNull);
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

    public void setIpv6IsEnabled(String ipv6IsEnabled) {
        this.ipv6IsEnabled = ipv6IsEnabled;
    }

    public void setIpv6LinkLocalAddress(String ipv6LinkLocalAddress) {
        this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        // Unlike haveNullFields, this output also shows macAddress, and every value is quoted, so
        // null prints as 'null'.
        return new StringJoiner(", ", InterfaceInformation.class.getSimpleName() + "[", "]")
                .add("ipv4Address='" + ipv4Address + "'")
                .add("ipv4Netmask='" + ipv4Netmask + "'")
                .add("ipv4Gateway='" + ipv4Gateway + "'")
                .add("ipv4AssignmentMode='" + ipv4AssignmentMode + "'")
                .add("ipv6IsEnabled='" + ipv6IsEnabled + "'")
                .add("ipv6LinkLocalAddress='" + ipv6LinkLocalAddress + "'")
                .add("macAddress='" + macAddress + "'")
                .toString();
    }
}
