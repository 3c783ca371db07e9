/*
 * Holds a gateway address with its assignment mode as public fields, and toString prints both
 * inside braces.
 */
package com.se.gxl.forum.service.networking.models.ip;

public class GatewaySettings {
    public String address;
    public String assignmentMode;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GatewaySettings{");
        sb.append("address='").append(address).append('\'');
        sb.append(", assignmentMode='").append(assignmentMode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
