/*
 * Carries a digital output pin's id, function name, pin mode and pulse width as public fields. The
 * boxed width may be null, and toString then prints "null".
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

public class IoBlockDigitalOutputPinSettings {

    public ForumId id;

    public String functionName;

    public String pinMode;

    public Integer pulseWidth;

    @Override
    public String toString() {
        return String.format(
            "IoBlockDigitalOutputPinSettings [id=%s, name=%s, pinMode=%s, pulseWidth=%s]", id, functionName, pinMode,
            pulseWidth
        );
    }

}
