package com.se.gxl.forum.service.alarms.models;

import com.se.gxl.forum.service.models.ForumId;

/**
 * One threshold or delay object of an alarm, as read from the forum. Numbers stay Number, so an
 * integer or a decimal from JSON both fit; every field but id is null until assigned.
 */
public class AlarmThreshold {
    public final ForumId id;

    public Boolean locked;
    /**
     * Compare these Numbers through doubleValue(): an Integer 5 and a Double 5.0 are not equal().
     */
    public Number max;
    public Number min;
    public Number step;
    public Number value;
    public String mode;
    public String name;
    public String unit;

    public AlarmThreshold(ForumId id) {
        this.id = id;
    }
}
