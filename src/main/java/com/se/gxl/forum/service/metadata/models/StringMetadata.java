/*
 * Describes a string value bounded by an optional minimum length, maximum length and regular
 * expression; a null in any of them skips that check. mitigateValue can repair only an over-long
 * value, and only when no regular expression is set, by cutting it to the maximum length; every
 * other case yields null.
 */
package com.se.gxl.forum.service.metadata.models;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Metadata that defines a STRING.
 */
public class StringMetadata extends AbstractMetadata<String> {

    public final Integer minLength;
    public final Integer maxLength;
    public final String regexp;

    public StringMetadata(final String id, final Integer timeToLive, final Access readOnly, final Required isRequired, final Integer minLength, final Integer maxLength,
            final String metadataRegex) {
        super(id, timeToLive, "STRING", readOnly, isRequired);
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.regexp = metadataRegex;
    }

    @Override
    protected Predicate<String> getPredicate() {
        // Pattern.matches must match the whole string, and an empty string skips the pattern
        // entirely, so with regexp "[0-9]+" and no minLength, "" passes while "12a" fails.
        return (val) -> val != null
                && (this.minLength == null || val.length() >= this.minLength)
                && (this.maxLength == null || val.length() <= this.maxLength)
                && (val.isEmpty() || this.regexp == null || Pattern.matches(this.regexp, val));
    }

    @Override
    public String mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {
        // Limits come from the metadata argument, not from this instance, and the cast throws
        // ClassCastException unless that argument is a StringMetadata.
        final StringMetadata metadataAsString = (StringMetadata) metadata;
        final String val = String.valueOf(value);

        String output = null;

        final Integer max = metadataAsString.maxLength;
        // Truncation is skipped whenever a pattern is set, and too-short values are never padded;
        // for example maxLength 5 turns "abcdefgh" into "abcde", while a value within the limit
        // gives null.
        if (metadataAsString.regexp == null && max != null && val.length() > max) {
            output = val.substring(0, max);
        }

        return output;
    }

    @Override
    public String toString() {
        return String.format("StringMetadata [%s, maxLength=%s, minLength=%s, regexp=%s]", super.toString(), this.maxLength, this.minLength, this.regexp);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        StringMetadata that = (StringMetadata) o;
        return Objects.equals(this.minLength, that.minLength)
                && Objects.equals(this.maxLength, that.maxLength)
                && Objects.equals(this.regexp, that.regexp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.minLength, this.maxLength, this.regexp);
    }
}
