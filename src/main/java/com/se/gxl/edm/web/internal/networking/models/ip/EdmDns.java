/*
 * Holds DNS settings as three public mutable strings: primary server, secondary server and
 * assignment mode. toString renders them in quotes, so unset fields print as 'null'.
 */
package com.se.gxl.edm.web.internal.networking.models.ip;

import java.util.StringJoiner;

public class EdmDns {
    public String primaryDns;
    public String secondaryDns;
    public String assignmentMode;

    public EdmDns() {
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", EdmDns.class.getSimpleName() + "[", "]")
                .add("primaryDns='" + primaryDns + "'")
                .add("secondaryDns='" + secondaryDns + "'")
                .add("assignmentMode='" + assignmentMode + "'")
                .toString();
    }
}
