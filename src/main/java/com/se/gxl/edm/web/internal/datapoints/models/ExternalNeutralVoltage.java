/*
 * Immutable record of whether an external neutral voltage is available, which measurement ids it
 * enables, and its quality, assembled through the nested builder. The id list is copied on entry
 * and on each get, so callers cannot alter the stored list.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ExternalNeutralVoltage {
    private final Boolean isAvailable;
    private final List<ForumId> enablesMeasurement;
    private final String quality;

    private ExternalNeutralVoltage(Builder builder) {
        this.isAvailable = builder.isAvailable;
        this.enablesMeasurement = builder.enablesMeasurement;
        this.quality = builder.quality;
    }

    /**
     * Returns null when availability was never set; unboxing that null throws, so test for it
     * first.
     */
    public Boolean isAvailable() {
        return isAvailable;
    }

    public List<ForumId> getEnablesMeasurement() {
        // Gives a new empty list, not null, when no ids were set.
        return (enablesMeasurement != null) ? new ArrayList<>(enablesMeasurement) : new ArrayList<>();
    }

    public String getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ExternalNeutralVoltage.class.getSimpleName() + "[", "]")
                .add("isAvailable=" + isAvailable)
                .add("enablesMeasurement=" + enablesMeasurement)
                .add("quality='" + quality + "'")
                .toString();
    }

    public static class Builder {
        private Boolean isAvailable;
        private List<ForumId> enablesMeasurement;
        private String quality;

        public Builder isAvailable(Boolean isAvailable) {
            this.isAvailable = isAvailable;
            return this;
        }

        public Builder enablesMeasurement(List<ForumId> enablesMeasurement) {
            this.enablesMeasurement = (enablesMeasurement != null) ? new ArrayList<>(enablesMeasurement) : null;
            return this;
        }

        public Builder quality(String quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Unset fields stay null, and each build reads the builder's current values.
         */
        public ExternalNeutralVoltage build() {
            return new ExternalNeutralVoltage(this);
        }
    }
}
