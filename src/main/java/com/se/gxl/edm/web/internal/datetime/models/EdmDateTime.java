/*
 * Holds the date-time settings that are passed between the web layer and the sub-services. The
 * forum id and mode pick what is read or written, and the optional NTP block is filled only for
 * NTP mode.
 */
package com.se.gxl.edm.web.internal.datetime.models;

import com.se.gxl.forum.service.models.ForumId;

public class EdmDateTime
{
    public final ForumId id;

    /**
     * Filled with "MANUAL", "NTP" or "ETP" by the sub-services on read, and on update it overrides
     * the stored mode when it is not null.
     */
    public String mode;

    public String currentDateTime;

    /**
     * Set only by the NTP read and used only by the NTP update; a null value makes that update
     * skip writing the NTP settings.
     */
    public EdmNtp ntp;

    public EdmDateTime(final ForumId forumId)
    {
        id = forumId;
    }

    public EdmDateTime(final ForumId forumId, final String mode, final String currentDateTime)
    {
        this.id = forumId;
        this.mode = mode;
        this.currentDateTime = currentDateTime;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("EdmDateTime{");
        sb.append("id=").append(id);
        sb.append(", mode='").append(mode).append('\'');
        sb.append(", currentDateTime='").append(currentDateTime).append('\'');
        sb.append(", ntp=").append(ntp);
        sb.append('}');
        return sb.toString();
    }
}
