/*
 * Two activation states, each tied to the text "Enabled" or "Disabled"; toString and Jackson
 * serialization emit that text, and get parses it back.
 */
package com.se.iotbridge.eventing;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Optional;

public enum EventActivationMode {
    CONFIG_ENABLED_STRING("Enabled"),
    CONFIG_DISABLED_STRING("Disabled");

    private final String value;

    EventActivationMode(final String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so unknown text or null gives an empty Optional.
     */
    public static Optional<EventActivationMode> get(final String type) {
        return Arrays.stream(EventActivationMode.values()).filter(env -> env.value.equals(type)).findFirst();
    }

    @Override
    public String toString() {
        return this.value;
    }

    @JsonValue
    public String value() {
        return value;
    }
}
