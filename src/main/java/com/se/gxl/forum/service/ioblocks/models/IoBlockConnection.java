/*
 * Holds one IO block connection as public fields: its id, name, status, linked pin ids and
 * function ids. It can pick out the linked digital output pin by that pin's short id.
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class IoBlockConnection {

    public ForumId id;

    public String functionName;

    public List<ForumId> isLinkedTo;

    public String connectionStatus;

    public List<ForumId> functions;

    /**
     * Scans every linked id and keeps the last one whose short id matches, so with two matches the
     * later one wins. Returns null when the list is null, empty or has no match.
     */
    public ForumId getDigitalOutputPin() {
        ForumId output = null;
        if (this.isLinkedTo != null) {
            for (ForumId pinId : this.isLinkedTo) {
                // "299" is the short id of a digital output pin
                if ("299".equals(pinId.getShortId())) {
                    output = pinId;
                }
            }
        }

        return output;
    }

    @Override
    public String toString() {
        return String.format(
            "IoBlockConnection [connectionStatus=%s, functions=%s, id=%s, name=%s, pinsIds=%s]", connectionStatus,
            functions, id, functionName, isLinkedTo
        );
    }

}
