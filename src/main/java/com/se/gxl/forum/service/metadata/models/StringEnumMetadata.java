/*
 * Describes a string value that is valid only when it equals one entry of a fixed list of allowed
 * strings. The predicate checks list membership, and mitigateValue returns the value as a string
 * when eval accepts it and null otherwise. Equality and hashing add the allowed list to what the
 * parent already compares.
 */
package com.se.gxl.forum.service.metadata.models;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Metadata that defines a STRING_FROM_ENUM.
 */
public class StringEnumMetadata extends AbstractMetadata<String> {

    public final List<String> enumValues;

    public StringEnumMetadata(final String id, final Integer timeToLive, final Access readOnly, final Required isRequired, final List<String> enumValues) {
        super(id, timeToLive, "STRING_FROM_ENUM", readOnly, isRequired);
        // The caller's list is wrapped, not copied, so later changes to it show through, and a
        // null list makes unmodifiableList throw NullPointerException.
        this.enumValues = Collections.unmodifiableList(enumValues);
    }

    @Override
    protected Predicate<String> getPredicate() {
        return (val) -> val != null && enumValues != null && enumValues.contains(val);
    }

    @Override
    public String mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {
        // Unlike StringMetadata, the metadata argument is ignored, and the check runs against this
        // instance's own list.
        return this.eval(value) ? String.valueOf(value) : null;
    }

    @Override
    public String toString() {
        return String.format("StringEnumMetadata [%s, enumValues=%s]", super.toString(), this.enumValues);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        StringEnumMetadata that = (StringEnumMetadata) o;
        return Objects.equals(this.enumValues, that.enumValues);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.enumValues);
    }
}
