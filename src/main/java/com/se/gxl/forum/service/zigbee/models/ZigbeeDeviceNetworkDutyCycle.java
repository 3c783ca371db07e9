/*
 * Models a network duty-cycle setting: an id, linked settings, the allowed values in enumeration,
 * a lock flag, and mode, name, unit and an integer value. toString joins these into one line.
 */
package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class ZigbeeDeviceNetworkDutyCycle {

    public ForumId id;
    public List<ForumId> hasSettings;
    /**
     * The allowed values are typed as Number, so integer and decimal entries can sit side by side,
     * while value itself is an Integer.
     */
    public List<Number> enumeration;
    public Boolean locked;
    public String mode;
    public String name;
    public String unit;
    public Integer value;

    @Override
    public String toString() {
        // Only mode, name and unit are quoted; value and the lists print bare, e.g. value=5 or
        // value=null.
        return new StringJoiner(", ", ZigbeeDeviceNetworkDutyCycle.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("hasSettings=" + hasSettings)
                .add("enumeration=" + enumeration)
                .add("locked=" + locked)
                .add("mode='" + mode + "'")
                .add("name='" + name + "'")
                .add("unit='" + unit + "'")
                .add("value=" + value)
                .toString();
    }
}
