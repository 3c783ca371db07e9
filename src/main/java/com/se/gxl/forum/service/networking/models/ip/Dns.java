/*
 * Plain holder for primary and secondary DNS servers and their assignment mode, with public fields
 * and a debug string.
 */
package com.se.gxl.forum.service.networking.models.ip;

public class Dns {
    public String primaryDns;
    public String secondaryDns;
    public String assignmentMode;

    @Override
    public String toString() {
        // The printed label is ForumDns rather than the class name, and null fields print as
        // 'null'.
        final StringBuilder sb = new StringBuilder("ForumDns{");
        sb.append("primaryDns='").append(primaryDns).append('\'');
        sb.append(", secondaryDns='").append(secondaryDns).append('\'');
        sb.append(", assignmentMode='").append(assignmentMode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
