/*
 * Immutable snapshot of an ethernet configuration: a mode string and two nested Port values, each
 * holding a link-up flag and a MAC address. All fields are fixed in the constructor and exposed
 * only through getters. toString nests each Port's own rendering. The no-argument constructor
 * leaves all three fields null.
 */
package com.se.gxl.edm.web.internal.networking.models.ethernet;

import java.util.StringJoiner;

public class EthernetSettings {

    /**
     * Class-wide constants, so every instance reports 5 and 15 however it was built. Changing
     * either one changes the values seen by all instances.
     */
    private static final Integer TIME_TO_LIVE      = 5;
    private static final Integer LINKS_TIME_TO_LIVE = 15;

    private final String mode;
    private final Port port1;
    private final Port port2;

    /**
     * Every field ends up null, so the getters return null and toString prints mode='null',
     * port1=null and port2=null.
     */
    public EthernetSettings() {
        this.mode = null;
        this.port1 = null;
        this.port2 = null;
    }

    public EthernetSettings(String mode, Port port1, Port port2) {
        this.mode = mode;
        this.port1 = port1;
        this.port2 = port2;
    }

    public Integer getTimeToLive() {
        return TIME_TO_LIVE;
    }

    public Integer getLinksTimeToLive() {
        return LINKS_TIME_TO_LIVE;
    }

    public String getMode() {
        return mode;
    }

    public Port getPort1() {
        return port1;
    }

    public Port getPort2() {
        return port2;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", EthernetSettings.class.getSimpleName() + "[", "]")
                .add("timeToLive=" + getTimeToLive())
                .add("linksTimeToLive=" + getLinksTimeToLive())
                .add("mode='" + mode + "'")
                .add("port1=" + port1)
                .add("port2=" + port2)
                .toString();
    }

    /**
     * Static nested, so a Port can be built without an enclosing EthernetSettings. Both fields are
     * final and may be null.
     */
    public static class Port {
        private final Boolean isUp;
        private final String macAddress;

        public Port(Boolean isUp, String macAddress) {
            this.isUp = isUp;
            this.macAddress = macAddress;
        }

        /**
         * Returns the boxed flag as stored, which can be null.
         */
        public Boolean getUp() {
            return isUp;
        }

        public String getMacAddress() {
            return macAddress;
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", Port.class.getSimpleName() + "[", "]")
                    .add("isUp=" + isUp)
                    .add("macAddress='" + macAddress + "'")
                    .toString();
        }
    }
}
