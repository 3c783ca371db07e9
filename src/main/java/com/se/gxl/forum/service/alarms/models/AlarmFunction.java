package com.se.gxl.forum.service.alarms.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

/**
 * <p>
 * The AlarmFunction is used to make a relation between a function and an alarm.
 */
public class AlarmFunction {

    /**
     * getAlarmFunction never sets id, so it stays null on objects built there.
     */
    public ForumId id;
    public ForumId hasFunction;
    public List<ForumId> hasAlarm;
    public List<ForumId> hasAlarmStateSummary;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AlarmFunction{");
        sb.append("id=").append(id);
        sb.append(", hasFunction=").append(hasFunction);
        sb.append(", hasAlarm=").append(hasAlarm);
        sb.append(", hasAlarmStateSummary=").append(hasAlarmStateSummary);
        sb.append('}');
        return sb.toString();
    }
}
