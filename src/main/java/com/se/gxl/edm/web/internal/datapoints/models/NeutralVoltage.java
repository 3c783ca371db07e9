/*
 * Immutable neutral voltage reading: four slot phase strings, a value and a quality as text, and
 * six lists of measurement ids, one each for phases A, B and C and for the pairs AB, BC and CA.
 * Instances are built only through the nested builder, whose setters can be called in any order;
 * unset fields stay null. Each list is copied by its builder setter and again by its getter, so
 * neither the caller's input nor a returned list can change what is stored. The ids inside the
 * lists are not copied.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class NeutralVoltage {
    private final String slot1Phase;
    private final String slot2Phase;
    private final String slot3Phase;
    private final String slot4Phase;
    private final List<ForumId> measurementsPhaseA;
    private final List<ForumId> measurementsPhaseAB;
    private final List<ForumId> measurementsPhaseB;
    private final List<ForumId> measurementsPhaseBC;
    private final List<ForumId> measurementsPhaseC;
    private final List<ForumId> measurementsPhaseCA;
    /**
     * Stored as text exactly as given; nothing here parses or checks it.
     */
    private final String value;
    private final String quality;

    /**
     * Copies the builder's references; the lists are already separate copies made by the setters.
     */
    private NeutralVoltage(Builder builder) {
        this.slot1Phase = builder.slot1Phase;
        this.slot2Phase = builder.slot2Phase;
        this.slot3Phase = builder.slot3Phase;
        this.slot4Phase = builder.slot4Phase;
        this.measurementsPhaseA = builder.measurementsPhaseA;
        this.measurementsPhaseAB = builder.measurementsPhaseAB;
        this.measurementsPhaseB = builder.measurementsPhaseB;
        this.measurementsPhaseBC = builder.measurementsPhaseBC;
        this.measurementsPhaseC = builder.measurementsPhaseC;
        this.measurementsPhaseCA = builder.measurementsPhaseCA;
        this.value = builder.value;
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

    public List<ForumId> getMeasurementsPhaseA() {
        // Returns an empty list instead of null when phase A ids were never set, and a new list on
        // each call. The other five phase getters work the same way.
        return (measurementsPhaseA != null) ? new ArrayList<>(measurementsPhaseA) : new ArrayList<>();
    }

    public List<ForumId> getMeasurementsPhaseAB() {
        return (measurementsPhaseAB != null) ? new ArrayList<>(measurementsPhaseAB) : new ArrayList<>();
    }

    public List<ForumId> getMeasurementsPhaseB() {
        return (measurementsPhaseB != null) ? new ArrayList<>(measurementsPhaseB) : new ArrayList<>();
    }

    public List<ForumId> getMeasurementsPhaseBC() {
        return (measurementsPhaseBC != null) ? new ArrayList<>(measurementsPhaseBC) : new ArrayList<>();
    }

    public List<ForumId> getMeasurementsPhaseC() {
        return (measurementsPhaseC != null) ? new ArrayList<>(measurementsPhaseC) : new ArrayList<>();
    }

    public List<ForumId> getMeasurementsPhaseCA() {
        return (measurementsPhaseCA != null) ? new ArrayList<>(measurementsPhaseCA) : new ArrayList<>();
    }

    public String getValue() {
        return value;
    }

    public String getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        // Prints only the slots, value and quality. The six measurement lists are not included, so
        // two instances with different lists can print the same text.
        return new StringJoiner(", ", NeutralVoltage.class.getSimpleName() + "[", "]")
                .add("slot1Phase='" + slot1Phase + "'")
                .add("slot2Phase='" + slot2Phase + "'")
                .add("slot3Phase='" + slot3Phase + "'")
                .add("slot4Phase='" + slot4Phase + "'")
                .add("value='" + value + "'")
                .add("quality='" + quality + "'")
                .toString();
    }

    public static class Builder {
        private String slot1Phase;
        private String slot2Phase;
        private String slot3Phase;
        private String slot4Phase;
        private List<ForumId> measurementsPhaseA;
        private List<ForumId> measurementsPhaseAB;
        private List<ForumId> measurementsPhaseB;
        private List<ForumId> measurementsPhaseBC;
        private List<ForumId> measurementsPhaseC;
        private List<ForumId> measurementsPhaseCA;
        private String value;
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

        /**
         * Setter names are singular (measurementPhaseA) while the fields and getters are plural. A
         * null argument sets the list back to null, which the getter reports as empty. Example:
         * measurementPhaseA(ids) followed by measurementPhaseA(null) leaves phase A empty.
         */
        public Builder measurementPhaseA(List<ForumId> measurements) {
            this.measurementsPhaseA = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        public Builder measurementPhaseAB(List<ForumId> measurements) {
            this.measurementsPhaseAB = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        public Builder measurementPhaseB(List<ForumId> measurements) {
            this.measurementsPhaseB = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        public Builder measurementPhaseBC(List<ForumId> measurements) {
            this.measurementsPhaseBC = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        public Builder measurementPhaseC(List<ForumId> measurements) {
            this.measurementsPhaseC = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        public Builder measurementPhaseCA(List<ForumId> measurements) {
            this.measurementsPhaseCA = (measurements != null) ? new ArrayList<>(measurements) : null;
            return this;
        }

        /**
         * Value and quality are separate strings; setting one leaves the other unchanged.
         */
        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder quality(String quality) {
            this.quality = quality;
            return this;
        }

        /**
         * Each build reads the builder's current state, so one builder can produce several
         * instances. Those instances share the same copied lists until a setter replaces them.
         */
        public NeutralVoltage build() {
            return new NeutralVoltage(this);
        }
    }
}
