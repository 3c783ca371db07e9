/*
 * Describes an int-valued metadata with optional min, max and step. eval accepts an Integer only
 * inside the bounds and, when step is set, only as an exact multiple of it. mitigateValue turns
 * any value into an int through castToInteger. clampInteger then snaps it to a step multiple with
 * closestInteger and caps it to [min, max]. A value that cannot be parsed is logged and yields
 * null.
 */
package com.se.gxl.forum.service.metadata.models;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.Objects;
import java.util.function.Predicate;

public class IntegerMetadata
        extends AbstractMetadata<Integer> {

    private final static Logger LOG = LoggerFactory.getLogger(IntegerMetadata.class);

    public final Integer min;
    public final Integer max;
    public final Integer step;

    public IntegerMetadata(String id, Integer timeToLive, Access readOnly, Required isRequired, Integer min, Integer max, Integer step) {
        super(id, timeToLive, "INTEGER", readOnly, isRequired);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    protected Predicate<Integer> getPredicate() {
        return val -> val != null
                && (min == null || val >= min)
                && (max == null || val <= max)
                && (step == null || val % step == 0);
    }

    @Override
    public Integer mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {
        // As in the other numeric types, the bounds come from the metadata argument, which must be
        // an IntegerMetadata, and a null value throws NullPointerException instead of returning
        // null.
        final IntegerMetadata integerMetadata = (IntegerMetadata) metadata;

        Integer output = null;
        try {
            final int valueAsInt = castToInteger(value);
            output = clampInteger(valueAsInt, integerMetadata);
        } catch (NumberFormatException e) {
            LOG.error("{0} Metadata indicates an integer, but value={1} is not parsable", logPrefix, value);
        }
        return output;
    }

    @Override
    public String toString() {
        return String.format("IntegerMetadata [%s, max=%s, min=%s, step=%s]", super.toString(), max, min, step);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final IntegerMetadata that = (IntegerMetadata) o;
        return Objects.equals(min, that.min) && Objects.equals(max, that.max) && Objects.equals(step, that.step);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), min, max, step);
    }

    /**
     * Parses the string form in stages. "12" succeeds as an int. "12.6" fails there, is parsed as
     * a float and is rounded to 13. Text such as "abc" fails every stage and ends in the
     * NumberFormatException that mitigateValue catches.
     */
    private static Integer castToInteger(final Object value) throws NumberFormatException{
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException nfe) {
            try {
                return Math.round(Float.parseFloat(value.toString()));
            } catch (NumberFormatException nfe1) {
                try {
                    return (int) Long.parseLong(value.toString());
                } catch (NumberFormatException nfe2) {
                    try {
                        return (int) Math.round(Double.parseDouble(value.toString()));
                    } catch (NumberFormatException nfe3) {
                        throw new NumberFormatException("Value " + value + " cannot be parsed as int");
                    }
                }
            }
        }
    }

    private static Integer clampInteger(Integer value, IntegerMetadata metadata) {

        // Step is applied before the bounds, so with min 0, max 10 and step 3 the value 11 first
        // becomes 12 and is then capped to 10.
        if (metadata.step != null && value % metadata.step != 0) {
            value = closestInteger(value, metadata.step);
        }

        if (metadata.min != null && value < metadata.min) {
            LOG.warn("clampInteger - Metadata Validate value - Set value to the min: " + metadata.min);
            value = metadata.min;
        }

        if (metadata.max != null && metadata.max < value) {
            LOG.warn("clampInteger - Metadata Validate value - Set value to the max: " + metadata.max);
            value = metadata.max;
        }

        return value;
    }

    private static Integer closestInteger(final Integer value, final Integer step) {
        if (null==value || null == step) {
            return null;
        } else {
            // Integer division truncates towards zero, so -7 / 3 is -2 and solution1 is -6. With
            // value 8 and step 3 the candidates are 6 and 9 at distances 2 and 1, so 9 is
            // returned. A tie also returns solution2.
            int quotient = value / step;
            int solution1 = step * quotient;
            int solution2 = value * step > 0 ? step * (quotient + 1) : step * (quotient - 1);

            if (Math.abs(value - solution1) < Math.abs(value - solution2)) {
                return solution1;
            } else {
                return solution2;
            }
        }
    }
}
