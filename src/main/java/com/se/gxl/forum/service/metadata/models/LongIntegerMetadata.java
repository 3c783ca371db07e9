/*
 * Describes a long-valued metadata whose upper bound is a BigInteger, so it can lie beyond
 * Long.MAX_VALUE, while min and step stay longs. eval checks the range and step multiples.
 * mitigateValue only parses the value: it neither clamps nor snaps it and ignores its metadata
 * argument.
 */
package com.se.gxl.forum.service.metadata.models;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.math.BigInteger;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Integer metadata whose maximum may exceed the long range
 */
public class LongIntegerMetadata extends AbstractMetadata<Long> {

    private final static Logger LOG = LoggerFactory.getLogger(LongIntegerMetadata.class);

    public final Long min;
    public final BigInteger max;
    public final Long step;

    public LongIntegerMetadata(String id, Integer timeToLive, Access readOnly, Required isRequired, Long min, BigInteger max, Long step) {
        super(id, timeToLive, "INTEGER", readOnly, isRequired);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    protected Predicate<Long> getPredicate() {
        // The long is widened to BigInteger before comparing, so a max above the long range
        // accepts every long that passes the min and step checks.
        return val -> val != null && (min == null || val >= min)
                        && (max == null || BigInteger.valueOf(val).compareTo(max) <= 0)
                        && (step == null || val % step == 0);
    }

    @Override
    public Long mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {

        Long output = null;
        try {
            // String.valueOf turns a null value into "null", which fails to parse, so null input
            // is logged and returns null rather than throwing; fractional text such as "1.5" is
            // rejected the same way.
            output = Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            LOG.error("{0} Metadata indicates an longIntegerMetadata, but value={1} is not parsable", logPrefix, value);
        }
        return output;
    }
    
    @Override
    public String toString() {
        return String.format("LongIntegerMetadata [%s, max=%s, min=%s, step=%s]", super.toString(), max, min, step);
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
        final LongIntegerMetadata that = (LongIntegerMetadata) o;
        return Objects.equals(min, that.min) && Objects.equals(max, that.max) && Objects.equals(step, that.step);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), min, max, step);
    }
}
