/*
 * Groups IP configuration as public mutable fields: a default gateway, a DNS block, four
 * PortSettings slots and a mode. toString nests the EdmDns and PortSettings renderings and prints
 * null for any slot left unset.
 */
package com.se.gxl.edm.web.internal.networking.models.ip;

import java.util.StringJoiner;

public class IpSettings {
    /**
     * These defaults are set per instance and can be overwritten. In EthernetSettings the same
     * values are fixed constants.
     */
    public Integer timeToLive             = 5;
    public Integer linksTimeToLive        = 15;
    public String defaultGateway;
    public EdmDns dns;
    public PortSettings ethernetPort0;
    public PortSettings ethernetPort1;
    public PortSettings ethernetPortSwitched;
    public PortSettings wifi;
    public String mode;

    public IpSettings() {
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", IpSettings.class.getSimpleName() + "[", "]")
                .add("timeToLive=" + timeToLive)
                .add("linksTimeToLive=" + linksTimeToLive)
                .add("defaultGateway='" + defaultGateway + "'")
                .add("dns=" + dns)
                .add("ethernetPort0=" + ethernetPort0)
                .add("ethernetPort1=" + ethernetPort1)
                .add("ethernetPortSwitched=" + ethernetPortSwitched)
                .add("wifi=" + wifi)
                .add("mode='" + mode + "'")
                .toString();
    }
}
