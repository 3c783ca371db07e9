/*
 * Describes a metadata whose value must be one of a fixed list of numbers. The list is kept as a
 * read-only view of the caller's list, and eval tests membership with equals. mitigateValue
 * returns the value unchanged when it passes eval, and null otherwise.
 */
package com.se.gxl.forum.service.metadata.models;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Number metadata created from an enum.
 */
public class NumberEnumMetadata extends AbstractMetadata<Number> {

    public final List<Number> enumValues;

    public <T extends Number> NumberEnumMetadata(String id, Integer timeToLive, Access readOnly, Required isRequired, List<T> enumValues) {
        super(id, timeToLive, "NUMBER_FROM_ENUM", readOnly, isRequired);
        this.enumValues = Collections.unmodifiableList(enumValues);
    }

    @Override
    protected Predicate<Number> getPredicate() {
        // Membership uses equals, which compares the boxed type as well as the value, so with
        // enumValues holding Integer 1 and 2 the Long 1L is not accepted.
        return val -> val != null
                && this.enumValues != null
                && this.enumValues.contains(val);
    }

    @Override
    public Number mitigateValue(String logPrefix, Object value, AbstractMetadata<?> metadata) {
        // No mitigation for this kind of value
        return eval(value) ? (Number)value : null;
    }
    
    @Override
    public String toString() {
        return String.format("NumberEnumMetadata [%s, enumValues=%s]", super.toString(), enumValues);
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
        final NumberEnumMetadata that = (NumberEnumMetadata) o;
        return Objects.equals(enumValues, that.enumValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), enumValues);
    }

}
