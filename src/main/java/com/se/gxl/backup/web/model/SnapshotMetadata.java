/*
 * Immutable snapshot description created only through the nested Builder and written by Jackson
 * with id as _id, isValid through getIsValid and a constant _timeToLive of 5, omitting empty
 * values. The builder gathers plain fields plus six identification strings, which the constructor
 * folds into one ModelIdentification or leaves as null.
 */
package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.se.gxl.edm.web.internal.model.models.identification.ModelIdentification;
import lombok.AccessLevel;
import lombok.Getter;

import java.util.Objects;
import java.util.stream.Stream;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Getter(AccessLevel.PUBLIC)
public class SnapshotMetadata {
    /**
     * Static, so Lombok makes no getter for it and it reaches JSON only through getTimeToLive.
     */
    private static final Integer TIME_TO_LIVE = 5;
    private final String id;
    private final String name;
    private final boolean isValid;
    /**
     * An Integer rather than an int, so an unset size stays null and is left out of the JSON.
     */
    private final Integer size;
    private final String protection;
    private final String createdAt;
    private final ModelIdentification identification;

    private SnapshotMetadata(final SnapshotMetadata.Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.isValid = builder.isValid;
        this.size = builder.size;
        this.protection = builder.protection;
        this.createdAt = builder.createdAt;
        // True when brand, commercialReference, range, model and family are all null; serialNumber
        // is not checked, so a serial number alone yields no identification and is dropped.
        boolean nullIdentification = Stream.of(builder.brand,
                        builder.commercialReference,
                        builder.range,
                        builder.model,
                        builder.family)
                .noneMatch(Objects::nonNull);
        // If any of the five is set, all six values go in, with unset ones as null; for example,
        // setting only brand gives an identification with a brand and five nulls.
        this.identification = nullIdentification ? null : new ModelIdentification(builder.brand,
                builder.commercialReference,
                builder.range,
                builder.model,
                builder.family,
                builder.serialNumber);
    }

    @JsonGetter("_timeToLive")
    public Integer getTimeToLive() {
        return TIME_TO_LIVE;
    }

    @JsonGetter("_id")
    public String getId() {
        return id;
    }

    @JsonGetter
    public boolean getIsValid() {
        return isValid;
    }

    /**
     * No field is required or checked; unset fields stay null, or false for isValid.
     */
    public static final class Builder {
        private String id;
        private String name;
        private boolean isValid;
        private Integer size;
        private String protection;
        private String createdAt;
        private String brand;
        private String commercialReference;
        private String range;
        private String model;
        private String family;
        private String serialNumber;

        public Builder withId(final String val) {
            this.id = val;
            return this;
        }

        public Builder withIsValid(final boolean val) {
            this.isValid = val;
            return this;
        }

        public Builder withName(final String val) {
            this.name = val;
            return this;
        }

        public Builder withSize(final Integer val) {
            this.size = val;
            return this;
        }

        public Builder withProtection(final String val) {
            this.protection = val;
            return this;
        }

        public Builder withCreatedAt(final String val) {
            this.createdAt = val;
            return this;
        }

        public Builder withBrand(final String val) {
            this.brand = val;
            return this;
        }

        public Builder withCommercialReference(final String val) {
            this.commercialReference = val;
            return this;
        }

        public Builder withRange(final String val) {
            this.range = val;
            return this;
        }

        public Builder withModel(final String val) {
            this.model = val;
            return this;
        }

        public Builder withFamily(final String val) {
            this.family = val;
            return this;
        }

        public Builder withSerialNumber(final String val) {
            this.serialNumber = val;
            return this;
        }

        /**
         * Each call builds a new instance from the current values, so one builder can produce
         * several.
         */
        public SnapshotMetadata build() {
            return new SnapshotMetadata(this);
        }
    }
}
