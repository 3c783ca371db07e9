/*
 * Describes a long-valued metadata with optional min, max and step, built on the casting and
 * rounding helpers of NumberMetadata. eval requires an in-range Long that is a multiple of step
 * when step is set. mitigateValue converts the value with castToLong. clampLong then snaps it to
 * the nearest step multiple through closestLong and caps it to [min, max]. The result is null when
 * the value cannot be parsed.
 */
package com.se.gxl.forum.service.metadata.models;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.Objects;
import java.util.function.Predicate;

public class LongMetadata
        extends NumberMetadata<Long> {

    private final static Logger LOG = LoggerFactory.getLogger(LongMetadata.class);

    public final Long min;
    public final Long max;
    public final Long step;

    public LongMetadata(String id, Integer timeToLive, Access readOnly, Required isRequired, Long min, Long max, Long step) {
        super(id, timeToLive, "LONG", readOnly, isRequired);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    protected Predicate<Long> getPredicate() {
        return val -> val != null
                && (min == null || val >= min)
                && (max == null || val <= max)
                && (step == null || val % step == 0);
    }

    @Override
    public Long mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {
        // The bounds used are those of the metadata argument, which must be a LongMetadata.
        final LongMetadata longMetadata = (LongMetadata) metadata;

        Long output = null;
        try {
            // castToLong rounds fractional text, so "7.5" becomes 8 before clamping, and a null
            // value throws NullPointerException out of this method.
            final Long valueAsLong = castToLong(value);
            output = clampLong(valueAsLong, longMetadata);
        } catch (NumberFormatException e) {
            LOG.error("{0} Metadata indicates a Long, but value={1} is not parsable", logPrefix, value);
        }
        return output;
    }
    
    @Override
    public String toString() {
        return String.format("LongMetadata [%s, max=%s, min=%s, step=%s]", super.toString(), max, min, step);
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
        final LongMetadata that = (LongMetadata) o;
        return Objects.equals(min, that.min) && Objects.equals(max, that.max) && Objects.equals(step, that.step);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), min, max, step);
    }

    private static Long clampLong(Long value, LongMetadata metadata) {
        // With step 5 and max 100, the value 103 is first snapped to 105 (distances 3 and 2) and
        // then capped to 100.
        if (metadata.step != null && value % metadata.step != 0) {
            value = closestLong(value, metadata.step);
        }

        if (metadata.min != null && value < metadata.min) {
            LOG.warn("clampLong - Metadata Validate value - Set value to the min: " + metadata.min);
            value = metadata.min;
        }

        if (metadata.max != null && metadata.max < value) {
            LOG.warn("clampLong - Metadata Validate value - Set value to the max: " + metadata.max);
            value = metadata.max;
        }

        return value;
    }
}
