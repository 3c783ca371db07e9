/*
 * Immutable electrical description of a data point: four slot phase strings, a neutral flag, a
 * power-factor sign and a quality, each possibly null. Values enter only through the builder,
 * whose setters may be called in any order and any number of times before build, with the last
 * call winning. DataPoint copies instances field by field through this builder, so a field added
 * here must also be added to those copies or it is lost. Null fields are dropped from JSON.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.StringJoiner;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataPointElectrical {
    private final String slot1Phase;
    private final String slot2Phase;
    private final String slot3Phase;
    private final String slot4Phase;
    /**
     * The flag is boxed, so an unset flag stays null and, under NON_NULL, is omitted from JSON
     * rather than written as false.
     */
    private final Boolean neutralVT;
    private final String powerFactorSign;
    private final String quality;

    /**
     * Takes the builder's current values by reference; the strings and the Boolean are immutable,
     * so sharing them is enough.
     */
    private DataPointElectrical(Builder builder) {
        this.slot1Phase = builder.slot1Phase;
        this.slot2Phase = builder.slot2Phase;
        this.slot3Phase = builder.slot3Phase;
        this.slot4Phase = builder.slot4Phase;
        this.neutralVT = builder.neutralVT;
        this.powerFactorSign = builder.powerFactorSign;
        this.quality = builder.quality;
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

    public Boolean getNeutralVT() {
        return neutralVT;
    }

    public String getPowerFactorSign() {
        return powerFactorSign;
    }

    public String getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, inside quotes for strings, e.g. slot1Phase='null'.
        return new StringJoiner(", ", DataPointElectrical.class.getSimpleName() + "[", "]")
                .add("slot1Phase='" + slot1Phase + "'")
                .add("slot2Phase='" + slot2Phase + "'")
                .add("slot3Phase='" + slot3Phase + "'")
                .add("slot4Phase='" + slot4Phase + "'")
                .add("neutralVT=" + neutralVT)
                .add("powerFactorSign='" + powerFactorSign + "'")
                .add("quality='" + quality + "'")
                .toString();
    }

    public static class Builder {
        private String slot1Phase;
        private String slot2Phase;
        private String slot3Phase;
        private String slot4Phase;
        private Boolean neutralVT;
        private String powerFactorSign;
        private String quality;

        public Builder slot1Phase(String slotPhase) {
            this.slot1Phase = slotPhase;
            return this;
        }

        public Builder slot2Phase(String slotPhase) {
            this.slot2Phase = slotPhase;
            return this;
        }

        public Builder slot3Phase(String slotPhase) {
            this.slot3Phase = slotPhase;
            return this;
        }

        public Builder slot4Phase(String slotPhase) {
            this.slot4Phase = slotPhase;
            return this;
        }

        public Builder neutralVT(Boolean neutralVT) {
            this.neutralVT = neutralVT;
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
         * Unset fields stay null. Build can be called again to create another instance from the
         * builder's current values.
         */
        public DataPointElectrical build() {
            return new DataPointElectrical(this);
        }
    }
}
