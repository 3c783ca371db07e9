package com.se.iotbridge.utilities;

import java.util.Optional;

/**
 * Conversions of forum values.
 */
public final class ConversionUtils {

    private ConversionUtils() {
    }

    /**
     * Gives the text of a numeric value (a String is taken as is), or empty for anything else.
     */
    public static Optional<String> getNumberAsString(Object value) {
        // A String is returned unchanged even if it is not numeric, and null gives empty.
        if (value instanceof Number || value instanceof String) {
            return Optional.of(value.toString());
        }
        return Optional.empty();
    }
}
