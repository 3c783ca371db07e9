package com.se.gxl.edm.web.internal.alarms.models.link.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.forum.service.models.ForumId;

/**
 * Metadata of one tunable alarm value; null and empty fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EdmAlarmThreshold {

    /**
     * Metadata id, derived from the threshold name.
     */
    @JsonProperty("_id")
    public String id;

    /**
     * Forum object the value is written to on update; kept out of the JSON.
     */
    @JsonIgnore
    public ForumId forumId;

    /**
     * These are boxed types, so an unset value stays null and is left out of the JSON instead of
     * being written as false or 0.
     */
    public Boolean locked;
    public Number max;
    public Number min;
    public Number step;
    public String mode;
    public String name;
    public String unit;

    @Override
    public String toString() {
        // forumId is printed here even though the JSON ignores it.
        return String.format("EdmAlarmThreshold [id=%s, forumId=%s, locked=%s, max=%s, min=%s, step=%s, mode=%s, name=%s, unit=%s]",
                id, forumId, locked, max, min, step, mode, name, unit);
    }
}
