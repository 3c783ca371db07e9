/*
 * Carries an activation-mode setting as public fields: its id, related ids in hasActivationMode,
 * the allowed values in _enum, a lock flag, and mode, name and current value. toString joins them
 * all into one bracketed line.
 */
package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class ZigbeeCoordinatorActivationMode {
    public ForumId id;
    public List<ForumId> hasActivationMode;
    public List<String> _enum;
    /**
     * This is a primitive boolean, so it defaults to false and can never be null, unlike the boxed
     * locked fields in the sibling classes.
     */
    public boolean locked;
    public String mode;
    public String name;
    public String value;

    @Override
    public String toString() {
        // Output looks like ZigbeeCoordinatorActivationMode[id=..., _enum=[...], ...], with the
        // string fields single-quoted, so a null one prints as 'null'.
        return new StringJoiner(", ", ZigbeeCoordinatorActivationMode.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("hasActivationMode=" + hasActivationMode)
                .add("_enum=" + _enum)
                .add("locked=" + locked)
                .add("mode='" + mode + "'")
                .add("name='" + name + "'")
                .add("value='" + value + "'")
                .toString();
    }
}
