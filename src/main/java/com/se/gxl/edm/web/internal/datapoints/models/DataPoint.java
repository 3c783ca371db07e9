/*
 * Holds one data point for JSON output: an id, a type string, an optional electrical part and
 * optional links, filled only through the nested builder. The builder copies each incoming part,
 * and the getters copy again on the way out, so a caller never gets the stored electrical or links
 * object itself. Null fields are dropped from JSON by the NON_NULL rule. Field visibility ANY lets
 * Jackson read the private fields directly.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DataPoint {

    @JsonProperty("_id")
    private ForumId id;

    /**
     * Both constants are fixed for the class rather than per instance, and toString prints them
     * for every data point.
     */
    @JsonProperty("_timeToLive")
    private static final int TIME_TO_LIVE = 5;

    @JsonProperty("_linksTimeToLive")
    private static final int LINKS_TIME_TO_LIVE = 15;

    private String type;

    @JsonProperty("electrical")
    private DataPointElectrical electrical;

    @JsonProperty("_links")
    private DataPointLinks links;

    /**
     * Leaves every field null; it can only be reached from inside the class or by reflection.
     */
    private DataPoint() { }

    private DataPoint(Builder builder) {
        id = builder.id;
        type = builder.type;
        electrical = builder.electrical;
        links = builder.links;
    }

    public ForumId getId() {
        // Never returns null: a missing id yields a ForumId built from "", and a present one is
        // rebuilt from its string form.
        return (id != null ? new ForumId(id.toString()) : new ForumId(""));
    }

    public String getType() {
        return type;
    }

    /**
     * Copies field by field into a new instance; returns null when no electrical
     * part was set.
     */
    public DataPointElectrical getElectrical() {
        if (electrical == null) {
            return null;
        }
        return new DataPointElectrical.Builder()
                .slot1Phase(electrical.getSlot1Phase())
                .slot2Phase(electrical.getSlot2Phase())
                .slot3Phase(electrical.getSlot3Phase())
                .slot4Phase(electrical.getSlot4Phase())
                .neutralVT(electrical.getNeutralVT())
                .powerFactorSign(electrical.getPowerFactorSign())
                .quality(electrical.getQuality())
                .build();
    }

    /**
     * Copies through the links builder, which copies each list again; returns null
     * when no links were set.
     */
    public DataPointLinks getLinks() {
        if (links == null) {
            return null;
        }
        // The links getters turn null lists into empty ones, so the copy holds empty lists where
        // the stored links held null. For example, links built with only alarms come back with
        // empty measurements, events and controls.
        return new DataPointLinks.Builder()
                .belongsToDevice(links.getBelongsToDevice())
                .measurements(links.getMeasurements())
                .alarms(links.getAlarms())
                .events(links.getEvents())
                .controls(links.getControls())
                .build();
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DataPoint.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("timeToLive=" + TIME_TO_LIVE)
                .add("linksTimeToLive=" + LINKS_TIME_TO_LIVE)
                .add("type='" + type + "'")
                .add("electrical=" + electrical)
                .add("links=" + links)
                .toString();
    }

    public static class Builder {
        private ForumId id;
        private String type;
        private DataPointElectrical electrical;
        private DataPointLinks links;

        public Builder id(ForumId id) {
            // Rebuilds the id from its string form; null stays null, which getId later turns into
            // an id built from "".
            this.id = (id != null ? new ForumId(id.toString()) : null);
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        /**
         * Dereferences the argument, so it must not be null; to leave the electrical part unset,
         * skip this call.
         */
        public Builder electrical(DataPointElectrical electrical) {
            this.electrical = new DataPointElectrical.Builder()
                    .slot1Phase(electrical.getSlot1Phase())
                    .slot2Phase(electrical.getSlot2Phase())
                    .slot3Phase(electrical.getSlot3Phase())
                    .slot4Phase(electrical.getSlot4Phase())
                    .neutralVT(electrical.getNeutralVT())
                    .powerFactorSign(electrical.getPowerFactorSign())
                    .quality(electrical.getQuality())
                    .build();
            return this;
        }

        /**
         * A null argument throws NullPointerException here too. The list getters hand over empty
         * lists for unset ones, so the built links never hold null lists; only the device can stay
         * null.
         */
        public Builder links(DataPointLinks links) {
            this.links = new DataPointLinks.Builder()
                    .measurements(links.getMeasurements())
                    .alarms(links.getAlarms())
                    .events(links.getEvents())
                    .controls(links.getControls())
                    .belongsToDevice(links.getBelongsToDevice())
                    .build();
            return this;
        }

        /**
         * Parts never set stay null and are left out of JSON. A later call to the same setter
         * replaces the earlier value.
         */
        public DataPoint build() {
            return new DataPoint(this);
        }
    }
}
