/*
 * Immutable holder pairing a mounting position value with its list of supported values, exposed
 * only through getters.
 */
package com.se.gxl.forum.service.device.models;

import java.util.Collections;
import java.util.List;

/**
 * DTO representing a mounting position
 */
public class MountingPosition {

    private final String value;

    private final List<String> supportedValues;

    public MountingPosition(String value, List<String> supportedValues) {
        this.value = value;
        // A null list stays null; otherwise callers get an unmodifiable view that still reflects
        // later changes made to the caller's original list.
        this.supportedValues = (supportedValues == null) ? null : Collections.unmodifiableList(supportedValues);
    }

    public String getValue() {
        return value;
    }

    public List<String> getSupportedValues() {
        return supportedValues;
    }

    @Override
    public String toString() {
        return String.format("MountingPosition [supportedValues=%s, value=%s]", supportedValues, value);
    }

}
