/*
 * Describes a float-valued metadata with optional min, max and step. Validation through eval
 * checks only for null and the min/max range; step takes part only in mitigation. mitigateValue
 * parses the value's string form. clampFloat then snaps it to the nearest step multiple through
 * closestFloat and finally forces it into [min, max], so a bound overrides the step.
 */
package com.se.gxl.forum.service.metadata.models;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Test if a float value is valid according to this metadata
 */
public class FloatMetadata extends AbstractMetadata<Float> {

    private final static Logger LOG = LoggerFactory.getLogger(FloatMetadata.class);
    
    public final Float min;
    public final Float max;
    public final Float step;

    public FloatMetadata(String id, Integer timeToLive, Access readOnly, Required isRequired, Float min, Float max, Float step) {
        super(id, timeToLive, "FLOAT", readOnly, isRequired);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    protected Predicate<Float> getPredicate() {
        return val -> val != null && (min == null || val >= min) && (max == null || val <= max);
    }

    @Override
    public Float mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {
        // The bounds used come from the metadata argument, not this object, and it must be a
        // FloatMetadata or the cast throws ClassCastException; a null value throws
        // NullPointerException at toString, which the catch does not cover.
        final FloatMetadata floatMetadata = (FloatMetadata)metadata;

        Float output = null;
        try {
            final Float valueAsFloat = Float.parseFloat(value.toString());
            output = clampFloat(valueAsFloat, floatMetadata);
        } catch (NumberFormatException e) {
            LOG.error("{0} Metadata indicates a float, but value={1} is not parsable", logPrefix, value);
        }
        return output;
    }
    
    @Override
    public String toString() {
        return String.format("FloatMetadata [%s, max=%s, min=%s, step=%s]", super.toString(), max, min, step);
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
        final FloatMetadata that = (FloatMetadata) o;
        return Objects.equals(min, that.min) && Objects.equals(max, that.max) && Objects.equals(step, that.step);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), min, max, step);
    }

    private static Float clampFloat(Float value, FloatMetadata metadata) {
        // Example with step 0.5, min 0 and max 2: the value 2.7 is snapped to 2.5, then capped to
        // 2.0.
        if (metadata.step != null && value % metadata.step != 0) {
            value = closestFloat(value, metadata.step);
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

    private static Float closestFloat(final Float value, final Float step) {
        if(null == value || null == step){
            return null;
        }else{
            // Whole number of steps, truncated towards zero
            float quotient = (float) (value / step < 0 ? Math.ceil(value / step) : Math.floor(value / step));
            float solution1 = step * quotient;
            // The second candidate lies one step further from zero, and the sign of value*step
            // tells which way that is.
            float solution2 = value * step > 0 ? step * (quotient + 1) : step * (quotient - 1);

            // Picks the nearer candidate, and on a tie the strict comparison selects solution2, so
            // value 1.5 with step 1 gives 2. For value -7 with step 3 the quotient is -2, the
            // candidates are -6 and -9, and the result is -6.
            if (Math.abs(value - solution1) < Math.abs(value - solution2)) {
                return solution1;
            }
            else {
                return solution2;
            }
        }
    }
}
