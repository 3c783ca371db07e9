/*
 * Immutable restore status assembled through the nested Builder, whose values the constructor
 * copies field by field. Jackson writes id as _id, adds a constant _timeToLive of 5 and omits null
 * fields; Lombok supplies the other getters. Error sets its message from the lists it is given,
 * and both classes render their fields in toString.
 */
package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.se.gxl.forum.service.models.ForumId;
import lombok.Getter;

import java.util.List;
import java.util.StringJoiner;

/**
 * Data structure for the status of a restore.
 */
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RestoreStatus {
    private final ForumId    id;
    /**
     * Static, so it reaches JSON only through getTimeToLive.
     */
    private static final Integer TIME_TO_LIVE = 5;
    private final String     name;
    private final String     createdAt;
    private final String     completedAt;
    /**
     * isRunning and canBeForced are primitives, so they are never null and are always written, as
     * false when unset; completion is an Integer and is left out when not set.
     */
    private final boolean    isRunning;
    private final Integer    completion;
    private final boolean    canBeForced;
    private final Error      error;

    /**
     * Copies the builder's current values, so the builder can be changed and built again without
     * affecting this instance; the Error object itself is shared.
     */
    public RestoreStatus(final Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.createdAt = builder.createdAt;
        this.completedAt = builder.completedAt;
        this.isRunning = builder.isRunning;
        this.completion = builder.completion;
        this.canBeForced = builder.canBeForced;
        this.error = builder.error;
    }

    @JsonGetter("_id")
    public ForumId getId() {
        return id;
    }

    @JsonGetter("_timeToLive")
    public Integer getTimeToLive() {
        return TIME_TO_LIVE;
    }

    /**
     * The explicit key keeps the JSON name isRunning, where Jackson's default for an is-prefixed
     * boolean getter would be running.
     */
    @JsonGetter("isRunning")
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", RestoreStatus.class.getSimpleName() + "[", "]").add("id=" + id)
                .add("name='" + name + "'").add("createdAt='" + createdAt + "'")
                .add("completedAt='" + completedAt + "'").add("isRunning=" + isRunning).add("completion=" + completion)
                .add("canBeForced=" + canBeForced).add("error=" + error).toString();
    }

    @Getter
    public static class Error {
        private final String code;
        private final String message;
        private final List<String> warnings;
        private final List<String> errors;

        public Error(final String code, final String message, final List<String> warnings, final List<String> errors) {
            this.code = code;
            // The message survives only when it is non-null and at least one list is non-empty;
            // for example, message "timeout" with both lists empty becomes "No error". When
            // message is non-null, errors must be non-null, and warnings too if errors is empty.
            this.message = message != null && (!errors.isEmpty() || !warnings.isEmpty()) ? message : "No error";
            this.warnings = warnings;
            this.errors = errors;
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", Error.class.getSimpleName() + "[", "]").add("code='" + code + "'")
                    .add("message='" + message + "'").add("warnings=" + warnings).add("errors=" + errors).toString();
        }
    }

    public static class Builder {
        private ForumId id;
        private String     name;
        private String     createdAt;
        private String     completedAt;
        private boolean    isRunning;
        private Integer    completion;
        private boolean    canBeForced;
        private Error      error;

        public Builder withId(final ForumId id) {
            // Stores a new ForumId built from the given id's string form rather than the given
            // object; null stays null.
            this.id = id != null ? new ForumId(id.toString()) : null;
            return this;
        }

        public Builder withName(final String completedAt) {
            this.name = completedAt;
            return this;
        }

        public Builder withCreatedAt(final String completedAt) {
            this.createdAt = completedAt;
            return this;
        }

        public Builder withCompletedAt(final String completedAt) {
            this.completedAt = completedAt;
            return this;
        }

        public Builder withIsRunning(final boolean isRunning) {
            this.isRunning = isRunning;
            return this;
        }

        public Builder withCompletion(final Integer completion) {
            this.completion = completion;
            return this;
        }

        public Builder withCanBeForced(final boolean canBeForced) {
            this.canBeForced = canBeForced;
            return this;
        }

        public Builder withError(final Error error) {
            this.error = error;
            return this;
        }

        /**
         * Each call yields a new RestoreStatus from the builder's current state.
         */
        public RestoreStatus build() {
            return new RestoreStatus(this);
        }
    }
}
