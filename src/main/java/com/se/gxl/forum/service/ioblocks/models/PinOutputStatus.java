/*
 * Holds one reading of a pin's output: when it was taken, its mode, its quality and a boxed
 * boolean value. toString prints every field except id.
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

public class PinOutputStatus {

    public ForumId id;

    public String datetime;

    public String mode;

    public String quality;

    public Boolean value;

    @Override
    public String toString() {
        return String.format("PinOutputStatus [datetime=%s, mode=%s, quality=%s, value=%s]", datetime, mode, quality, value);
    }

}
