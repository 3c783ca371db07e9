/*
 * Holds one alarm's values as public mutable fields; only id is fixed at construction, and the
 * rest stay null until a caller, such as AlarmForumService.getAlarm, copies them from a read
 * response. The state fields are kept as the strings read, not as booleans.
 */
package com.se.gxl.forum.service.alarms.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class Alarm {
    public final ForumId id;

    public String timestamp;
    public String pdmShortNameId;
    public String quality;
    public String detection;
    public String isShelved;
    public String isConfirmed;
    public String isAcknowledged;
    public String isActive;

    public List<ForumId> hasInformation;
    public List<ForumId> hasSettings;

    public Alarm(ForumId id) {
        this.id = id;
    }

    /**
     * Only this constructor sets pdmShortNameId; getAlarm uses the other one, so it stays null
     * there.
     */
    public Alarm(ForumId id, String pdmShortNameId) {
        this.id = id;
        this.pdmShortNameId = pdmShortNameId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Alarm{");
        sb.append("id=").append(id);
        sb.append(", timestamp='").append(timestamp).append('\'');
        sb.append(", pdmShortNameId='").append(pdmShortNameId).append('\'');
        sb.append(", quality='").append(quality).append('\'');
        sb.append(", detection='").append(detection).append('\'');
        // Unlike the fields above, these state strings are appended without quotes.
        sb.append(", isShelved=").append(isShelved);
        sb.append(", isConfirmed=").append(isConfirmed);
        sb.append(", isAcknowledged=").append(isAcknowledged);
        sb.append(", isActive=").append(isActive);
        sb.append(", hasInformation=").append(hasInformation);
        sb.append(", hasSettings=").append(hasSettings);
        sb.append('}');
        return sb.toString();
    }
}
