package com.se.gxl.forum.service.metadata.models;

/**
 * Generic Number Metadata, useful for common number casting methods
 * @param <T> the number type of the metadata
 */
public abstract class NumberMetadata<T extends Number> extends AbstractMetadata<T> {

    protected NumberMetadata(String id, Integer timeToLive, String type, Access readOnly, Required isRequired) {
        super(id, timeToLive, type, readOnly, isRequired);
    }

    /**
     * Tries long first, then int and double. Fractional strings are rounded, so "1.5"
     * becomes 2. A null value throws NullPointerException.
     */
    protected static Long castToLong(final Object value) {

        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException nfe) {
            try {
                return Long.valueOf(Integer.parseInt(value.toString()));
            } catch (NumberFormatException nfe1) {
                try {
                    return Long.valueOf(Math.round(Double.parseDouble(value.toString())));
                } catch (NumberFormatException nfe2) {
                    throw new NumberFormatException("Value " + value + " cannot be casted to long");
                }
            }
        }
    }

    /**
     * Returns the multiple of step nearest to value, with ties going away from zero. Example:
     * value 10 with step 4 gives 8 and 12; the distances are equal, so the result is 12.
     */
    protected static Long closestLong(final Long value, final Long step) {
        if (null == value || null == step) {
            return null;
        } else {
            long quotient = value / step;
            Long solution1 = step * quotient;
            // value * step can overflow long for large operands.
            Long solution2 = value * step > 0 ? step * (quotient + 1) : step * (quotient - 1);

            if (Math.abs(value - solution1) < Math.abs(value - solution2)) {
                return solution1;
            } else {
                return solution2;
            }
        }
    }

}
