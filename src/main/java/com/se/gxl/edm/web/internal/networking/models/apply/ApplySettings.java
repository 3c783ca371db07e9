/*
 * Tracks the state of an apply operation as public mutable fields: a running flag, completion,
 * remaining time, creation date and an optional nested error. toString embeds the error through
 * ApplyErrorSettings.toString.
 */
package com.se.gxl.edm.web.internal.networking.models.apply;

import com.se.gxl.forum.service.models.ForumId;

import java.util.Date;
import java.util.StringJoiner;

public class ApplySettings {

    public ForumId id;
    /**
     * Each instance starts at 5 and keeps it until a caller overwrites it. The other Integer
     * fields start as null.
     */
    public Integer timeToLive             = 5;
    public Date createdAt;
    /**
     * Primitive, so a new instance starts with false rather than null.
     */
    public boolean isRunning;
    public Integer completion;
    public Integer remainingTime;
    public ApplyErrorSettings error;

    public ApplySettings() {
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ApplySettings.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("timeToLive=" + timeToLive)
                .add("createdAt=" + createdAt)
                .add("isRunning=" + isRunning)
                .add("completion=" + completion)
                .add("remainingTime=" + remainingTime)
                .add("error=" + error)
                .toString();
    }
}
