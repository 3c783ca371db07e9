/*
 * Groups one threshold descriptor for each of the four alarm settings. The NON_EMPTY setting drops
 * unset descriptors from the JSON output.
 */
package com.se.gxl.edm.web.internal.alarms.models.link.metadata;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EdmAlarmMetadata {

    public EdmAlarmThreshold pickupThreshold;
    public EdmAlarmThreshold pickupDelay;
    public EdmAlarmThreshold dropoutThreshold;
    public EdmAlarmThreshold dropoutDelay;
}
