/*
 * Describes one IPv6 activation mode entry: an id, a list of values, a locked flag, a mode, a name
 * and a current value, all public, printed by toString.
 */
package com.se.gxl.forum.service.networking.models.ip;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class IpV6ActivationMode {
    public ForumId id;
    public List<String> valuesEnum;
    /**
     * locked is a primitive, so it is false when never set, while the other fields default to
     * null.
     */
    public boolean locked;
    public String mode;
    public String name;
    public String value;

    @Override
    public String toString() {
        return new StringJoiner(", ", IpV6ActivationMode.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("valuesEnum=" + valuesEnum)
                .add("locked=" + locked)
                .add("mode='" + mode + "'")
                .add("name='" + name + "'")
                .add("value='" + value + "'")
                .toString();
    }
}
