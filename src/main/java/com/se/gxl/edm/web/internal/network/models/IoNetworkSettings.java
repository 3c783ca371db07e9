/*
 * Holds the settings of an IO network: mode, pulse weight, the meaning of each of the true and
 * false states, a short name id and custom units. Every field is public and null until set, and
 * toString lists them all in declaration order.
 */
package com.se.gxl.edm.web.internal.network.models;

import java.util.StringJoiner;

public class IoNetworkSettings {
    public String mode;
    /**
     * This is a Float here but an Integer in ModelCommunicationDigitalIO. Copying a value such as
     * 0.5 between the two therefore needs an explicit conversion.
     */
    public Float pulseWeight;
    public String meaningWhenTrue;
    public String meaningWhenFalse;

    public String pdmShortNameId;

    public String customUnit;
    public String customDerivedUnit;

    @Override
    public String toString() {
        return new StringJoiner(", ", IoNetworkSettings.class.getSimpleName() + "[", "]")
                .add("mode='" + this.mode + "'")
                .add("pulseWeight=" + this.pulseWeight)
                .add("meaningWhenTrue='" + this.meaningWhenTrue + "'")
                .add("meaningWhenFalse='" + this.meaningWhenFalse + "'")
                .add("pdmShortNameId='" + this.pdmShortNameId + "'")
                .add("customUnit='" + this.customUnit + "'")
                .add("customDerivedUnit='" + this.customDerivedUnit + "'")
                .toString();
    }
}
