/*
 * Mutable holder for one slot phase sequence object: every field is public and there is no
 * constructor, so each field stays null until a caller sets it, and toString is its only
 * behaviour.
 */
package com.se.gxl.forum.service.datapoints.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class ForumSlotPhaseSequence {

    public ForumId id;
    public String slotFlow;
    public String slot1Phase;
    public String slot2Phase;
    public String slot3Phase;
    public String slot4Phase;
    public List<ForumId> phaseA;
    public List<ForumId> phaseAB;
    public List<ForumId> phaseB;
    public List<ForumId> phaseBC;
    public List<ForumId> phaseC;
    public List<ForumId> phaseCA;
    public String value;
    public String quality;

    @Override
    public String toString() {
        // Builds text such as ForumSlotPhaseSequence[id=..., slotFlow='...', ...]; string fields
        // are wrapped in single quotes and the six phase lists print through their own toString,
        // so an unset field shows as null or 'null'.
        return new StringJoiner(", ", ForumSlotPhaseSequence.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("slotFlow='" + slotFlow + "'")
                .add("slot1Phase='" + slot1Phase + "'")
                .add("slot2Phase='" + slot2Phase + "'")
                .add("slot3Phase='" + slot3Phase + "'")
                .add("slot4Phase='" + slot4Phase + "'")
                .add("phaseA=" + phaseA)
                .add("phaseAB=" + phaseAB)
                .add("phaseB=" + phaseB)
                .add("phaseBC=" + phaseBC)
                .add("phaseC=" + phaseC)
                .add("phaseCA=" + phaseCA)
                .add("value='" + value + "'")
                .add("quality='" + quality + "'")
                .toString();
    }
}
