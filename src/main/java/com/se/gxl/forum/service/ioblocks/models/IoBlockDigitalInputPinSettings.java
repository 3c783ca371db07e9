/*
 * Carries a digital input pin's id, function name, pin mode and pulse mode as public fields, and
 * prints them with toString, where the function name appears as name.
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

public class IoBlockDigitalInputPinSettings {

    public ForumId id;

    public String functionName;

    public String pinMode;

    public String pulseMode;

    @Override
    public String toString() {
        return String.format(
            "IoBlockDigitalInputPinSettings [id=%s, name=%s, pinMode=%s, pulseMode=%s]", id, functionName, pinMode,
            pulseMode
        );
    }

}
