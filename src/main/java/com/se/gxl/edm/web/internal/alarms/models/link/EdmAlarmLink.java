/*
 * Holds the alarm's link metadata, which Jackson writes under the JSON key "hasMetadata".
 */
package com.se.gxl.edm.web.internal.alarms.models.link;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.edm.web.internal.alarms.models.link.metadata.EdmAlarmMetadata;

public class EdmAlarmLink {

    @JsonProperty("hasMetadata")
    public EdmAlarmMetadata metadata;
}
