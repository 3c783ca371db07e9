/*
 * Describes an antenna-selection setting as plain strings (name, alias, value, mode), a boxed lock
 * flag and the list of allowed values, printed by toString in declaration order.
 */
package com.se.gxl.forum.service.zigbee.models;

import java.util.List;
import java.util.StringJoiner;

public class ZigbeeCoordinatorAntennaSelection {
    public String name;
    public String alias;
    public String value;
    public String mode;
    /**
     * This is boxed, so it can be null, and toString then prints locked=null rather than false.
     */
    public Boolean locked;
    public List<String> enumeration;

    @Override
    public String toString() {
        // The string fields are single-quoted in the output, while locked and enumeration are
        // printed bare.
        return new StringJoiner(", ", ZigbeeCoordinatorAntennaSelection.class.getSimpleName() + "[", "]")
                .add("name='" + name + "'")
                .add("alias='" + alias + "'")
                .add("value='" + value + "'")
                .add("mode='" + mode + "'")
                .add("locked=" + locked)
                .add("enumeration=" + enumeration)
                .toString();
    }
}
