/*
 * Holds an error reported for an apply operation as public mutable fields. toString prints them in
 * declaration order, quoting the strings and letting the list print itself.
 */
package com.se.gxl.edm.web.internal.networking.models.apply;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class ApplyErrorSettings {
    public String code;
    /**
     * Boxed, so it is null until set, and toString then prints canBeForced=null.
     */
    public Boolean canBeForced;
    public String message;
    public List<ForumId> pdmShortNameIds;

    @Override
    public String toString() {
        return new StringJoiner(", ", ApplyErrorSettings.class.getSimpleName() + "[", "]")
                .add("code='" + code + "'")
                .add("canBeForced=" + canBeForced)
                .add("message='" + message + "'")
                .add("pdmShortNameIds=" + pdmShortNameIds)
                .toString();
    }
}
