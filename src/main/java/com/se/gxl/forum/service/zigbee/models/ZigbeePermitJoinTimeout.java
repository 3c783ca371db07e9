/*
 * Describes a permit-join timeout setting: an id, related ids, a lock flag, mode, name, unit, and
 * a value stored beside its min, max and step. toString prints all ten fields.
 */
package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class ZigbeePermitJoinTimeout {

    public ForumId id;
    public List<ForumId> inRelation;
    /**
     * This is a primitive boolean, so it defaults to false and cannot be null.
     */
    public boolean locked;
    /**
     * Nothing here checks that min <= value <= max or that value falls on a step, so such checks
     * are left to the code that fills these fields.
     */
    public Integer max;
    public Integer min;
    public String mode;
    public String name;
    public Integer step;
    public String unit;
    public Integer value;

    @Override
    public String toString() {
        // The numeric fields print bare, e.g. max=null when unset, and mode, name and unit are
        // quoted.
        return new StringJoiner(", ", ZigbeePermitJoinTimeout.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("inRelation=" + inRelation)
                .add("locked=" + locked)
                .add("max=" + max)
                .add("min=" + min)
                .add("mode='" + mode + "'")
                .add("name='" + name + "'")
                .add("step=" + step)
                .add("unit='" + unit + "'")
                .add("value=" + value)
                .toString();
    }
}
