/*
 * Immutable electrical characteristics: four slot phase strings, a list of measurement ids, a
 * neutral flag, a power-factor sign and a quality. Instances are built only through the nested
 * builder, whose setters may be called in any order and repeatedly, with the last value winning.
 * Unset fields stay null. The measurement list is copied by the builder and again by the getter,
 * so nothing outside can change it after build.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ElectricalCharacteristics {
    private final String slot1Phase;
    private final String slot2Phase;
    private final String slot3Phase;
    private final String slot4Phase;
    private final List<ForumId> measurements;
    /**
     * Boxed; null means unset, and isNeutralVT returns that null as is, so callers that unbox it
     * must check for null first.
     */
    private final Boolean isNeutralVT;
    private final String powerFactorSign;
    private final String quality;

    private ElectricalCharacteristics(Builder builder) {
        this.slot1Phase = builder.slot1Phase;
        this.slot2Phase = builder.slot2Phase;
        this.slot3Phase = builder.slot3Phase;
        this.slot4Phase = builder.slot4Phase;
        // Taken straight from the builder, which already made its own copy, so successive builds
        // without a new measurements call share one list.
        this.measurements = builder.measurements;
        this.isNeutralVT = builder.isNeutralVT;
        this.powerFactorSign = builder.powerFactorSign;
        this.quality = builder.quality;
    }

    @Override
    public String toString() {
        // Labels the flag neutralVT, without the is prefix used by the field and accessor.
        return new StringJoiner(", ", ElectricalCharacteristics.class.getSimpleName() + "[", "]")
                .add("slot1Phase='" + slot1Phase + "'")
                .add("slot2Phase='" + slot2Phase + "'")
                .add("slot3Phase='" + slot3Phase + "'")
                .add("slot4Phase='" + slot4Phase + "'")
                .add("measurements=" + measurements)
                .add("neutralVT=" + isNeutralVT)
                .add("powerFactorSign='" + powerFactorSign + "'")
                .add("quality='" + quality + "'")
                .toString();
    }

    public String getSlot1Phase() {
        return slot1Phase;
    }

    public String getSlot2Phase() {
        return slot2Phase;
    }

    public String getSlot3Phase() {
        return slot3Phase;
    }

    public String getSlot4Phase() {
        return slot4Phase;
    }

    public List<ForumId> getMeasurements() {
        // Returns an empty list, not null, when no measurements were set, and a new list on each
        // call.
        return (measurements != null) ? new ArrayList<>(measurements) : new ArrayList<>();
    }

    public Boolean isNeutralVT() {
        return isNeutralVT;
    }

    public String getPowerFactorSign() {
        return powerFactorSign;
    }

    public String getQuality() {
        return quality;
    }

    public static class Builder {
        private String slot1Phase;
        private String slot2Phase;
        private String slot3Phase;
        private String slot4Phase;
        private List<ForumId> measurements;
        private Boolean isNeutralVT;
        private String powerFactorSign;
        private String quality;

        public Builder slot1Phase(String slot1Phase) {
            this.slot1Phase = slot1Phase;
            return this;
        }

        public Builder slot2Phase(String slot2Phase) {
            this.slot2Phase = slot2Phase;
            return this;
        }

        public Builder slot3Phase(String slot3Phase) {
            this.slot3Phase = slot3Phase;
            return this;
        }

        public Builder slot4Phase(String slot4Phase) {
            this.slot4Phase = slot4Phase;
            return this;
        }

        public Builder measurements(List<ForumId> measurements) {
            // Copies the caller's list, so later changes to it do not reach a built object; null
            // stays null.
            this.measurements = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        public Builder isNeutralVT(Boolean isNeutralVT) {
            this.isNeutralVT = isNeutralVT;
            return this;
        }

        public Builder powerFactorSign(String powerFactorSign) {
            this.powerFactorSign = powerFactorSign;
            return this;
        }

        public Builder quality(String quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Fields never set remain null. The builder can be reused, and each build takes its
         * current values.
         */
        public ElectricalCharacteristics build() {
            return new ElectricalCharacteristics(this);
        }
    }
}
