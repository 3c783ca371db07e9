/*
 * Carries the NTP server settings that are shown with an NTP date-time and written back when it is
 * updated.
 */
package com.se.gxl.edm.web.internal.datetime.models;

public class EdmNtp
{
    /**
     * Converted by DateTimeEdmConverter before being written, whereas the addresses and interval
     * are written as they are.
     */
    public String mode;

    public String primaryServerAddress;

    public String secondaryServerAddress;

    /**
     * A boxed Integer, so it may be null, and it is passed on unchanged to writeNtpSet.
     */
    public Integer pollInterval;

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("EdmNtp{");
        sb.append("mode='").append(mode).append('\'');
        sb.append(", primaryServerAddress='").append(primaryServerAddress).append('\'');
        sb.append(", secondaryServerAddress='").append(secondaryServerAddress).append('\'');
        sb.append(", pollInterval=").append(pollInterval);
        sb.append('}');
        return sb.toString();
    }
}
