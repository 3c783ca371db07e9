/*
 * JSON model of an alarm as exchanged with EDM clients, mapped by Jackson through its public
 * fields. The class-level NON_EMPTY setting omits null and empty values on output. Three
 * properties are renamed to underscore-prefixed keys. Deserialization goes through the
 * four-argument creator, which sets only the pickup and dropout values. Jackson then fills any
 * other input properties directly into the matching public fields.
 */
package com.se.gxl.edm.web.internal.alarms.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.edm.web.internal.alarms.models.link.EdmAlarmLink;

import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EdmAlarm {

    /**
     * Serialized as "_id". It is set by the single-argument constructor, or by Jackson when the
     * input contains "_id".
     */
    @JsonProperty("_id")
    public String id;

    @JsonProperty("_timeToLive")
    public Integer timeToLive;

    public String timestamp;

    @JsonInclude(JsonInclude.Include.NON_NULL) // included in output even if empty, omitted only when null
    public String pdmShortNameId;
    public String quality;
    public String detection;
    public Boolean isShelved;
    public Boolean isConfirmed;
    public Boolean isAcknowledged;
    public Boolean isActive;
    /**
     * Number lets the threshold and delay fields hold either integer or decimal values as they
     * arrive from JSON.
     */
    public Number pickupThreshold;
    public Number pickupDelay;
    public Number dropoutThreshold;
    public Number dropoutDelay;

    @JsonProperty("_links")
    public EdmAlarmLink links;

    /**
     * Builds an alarm carrying only its id. A null id throws NullPointerException immediately.
     */
    public EdmAlarm(final String id) {
        this.id = Objects.requireNonNull(id);
    }

    /**
     * Jackson's entry point when reading JSON. Any of the four values may be null when absent from
     * the input, and the id stays null unless "_id" is supplied.
     */
    @JsonCreator
    public EdmAlarm(@JsonProperty("pickupThreshold") final Number pickupThreshold,
                    @JsonProperty("pickupDelay") final Number pickupDelay,
                    @JsonProperty("dropoutThreshold") final Number dropoutThreshold,
                    @JsonProperty("dropoutDelay") final Number dropoutDelay) {
        this.pickupThreshold = pickupThreshold;
        this.pickupDelay = pickupDelay;
        this.dropoutThreshold = dropoutThreshold;
        this.dropoutDelay = dropoutDelay;
    }


    /**
     * Lists every field, including nulls, so logs show the full state whatever the JSON inclusion
     * rules would omit.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EdmAlarm{");
        sb.append("id='").append(id).append('\'');
        sb.append(", timeToLive=").append(timeToLive);
        sb.append(", timestamp='").append(timestamp).append('\'');
        sb.append(", pdmShortNameId='").append(pdmShortNameId).append('\'');
        sb.append(", quality='").append(quality).append('\'');
        sb.append(", detection='").append(detection).append('\'');
        sb.append(", isShelved=").append(isShelved);
        sb.append(", isConfirmed=").append(isConfirmed);
        sb.append(", isAcknowledged=").append(isAcknowledged);
        sb.append(", isActive=").append(isActive);
        sb.append(", pickupThreshold=").append(pickupThreshold);
        sb.append(", pickupDelay=").append(pickupDelay);
        sb.append(", dropoutThreshold=").append(dropoutThreshold);
        sb.append(", dropoutDelay=").append(dropoutDelay);
        sb.append(", links=").append(links);
        sb.append('}');
        return sb.toString();
    }
}
