/*
 * Describes a long integer value bounded by an optional minimum, maximum and step, where a null in
 * any of them disables that check. The predicate accepts a value only when it lies in range and is
 * a multiple of the step. mitigateValue instead forces a value into shape: it converts the value
 * with castToLong and passes it through clampUnsignedInt. It returns null when the conversion
 * throws NumberFormatException.
 */
package com.se.gxl.forum.service.metadata.models;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Metadata that defines a UNSIGNED_INTEGER.
 */
public class UnsignedIntMetadata extends NumberMetadata<Long> {

    private static final Logger LOG = LoggerFactory.getLogger(UnsignedIntMetadata.class);

    public final Long min;
    public final Long max;
    public final Long step;

    public UnsignedIntMetadata(final String id, final Integer timeToLive, final Access readOnly, final Required isRequired, final Long min, final Long max, final Long step) {
        super(id, timeToLive, "UNSIGNED_INTEGER", readOnly, isRequired);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    protected Predicate<Long> getPredicate() {
        // Step is a divisibility test counted from zero, not from min: with step 5, 15 passes and
        // 17 fails, and a step of 0 makes % throw ArithmeticException.
        return (val) -> val != null
                && (this.min == null || val >= this.min)
                && (this.max == null || val <= this.max)
                && (this.step == null || val % this.step == 0);
    }

    @Override
    public Long mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {
        // The limits come from the metadata argument, which must be an UnsignedIntMetadata or the
        // cast throws ClassCastException.
        final UnsignedIntMetadata unsignedIntMetadata = (UnsignedIntMetadata) metadata;

        Long output = null;
        try {
            final Long valueAsLong = castToLong(value);
            output = clampUnsignedInt(valueAsLong, unsignedIntMetadata);
        } catch (final NumberFormatException e) {
            LOG.error("{0} Metadata indicates an unsigned int, but value={1} is not parsable", logPrefix, value);
        }

        return output;
    }

    @Override
    public String toString() {
        return String.format("UnsignedIntMetadata [%s, max=%s, min=%s, step=%s]", super.toString(), this.max, this.min, this.step);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        UnsignedIntMetadata that = (UnsignedIntMetadata) o;
        return Objects.equals(this.min, that.min)
                && Objects.equals(this.max, that.max)
                && Objects.equals(this.step, that.step);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.min, this.max, this.step);
    }

    /**
     * The steps run in a fixed order: step rounding through closestLong, then min, then max, so
     * the last clamp wins. With min 10 and max 100, 5 becomes 10 and 250 becomes 100, and if min
     * exceeds max the result is always max.
     */
    private static Long clampUnsignedInt(Long value, final UnsignedIntMetadata metadata) {
        if (metadata.step != null && value % metadata.step != 0) {
            value = closestLong(value, metadata.step);
        }
        if (metadata.min != null && value < metadata.min) {
            LOG.warn("clampFloat - Metadata Validate value - Set value to the min: " + metadata.min);
            value = metadata.min;
        }
        if (metadata.max != null && metadata.max < value) {
            LOG.warn("clampFloat - Metadata Validate value - Set value to the max: " + metadata.max);
            value = metadata.max;
        }
        return value;
    }

}
