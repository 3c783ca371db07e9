/*
 * Maps the publisher's two activation settings to the exact strings "Enabled" and "Disabled".
 * Jackson serializes a constant through value(), and get() parses a string back case-sensitively.
 */
package com.se.iotbridge.publisher;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Optional;

public enum PublisherActivationMode {

    CONFIG_ENABLED_STRING("Enabled"),
    CONFIG_DISABLED_STRING("Disabled");

    private final String value;

    PublisherActivationMode(String value) {
        this.value = value;
    }

    /**
     * Returns empty for any unmatched string, including null or "enabled", because equals is
     * called on the constant's value.
     */
    public static Optional<PublisherActivationMode> get(String type) {
        return Arrays.asList(values())
                .stream()
                .filter(env -> env.value.equals(type))
                .findFirst();
    }

    @Override
    public String toString() {
        return value;
    }

    @JsonValue
    public String value() {
        return value;
    }
}
