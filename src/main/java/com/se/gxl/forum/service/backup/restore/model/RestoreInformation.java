package com.se.gxl.forum.service.backup.restore.model;

import com.se.gxl.forum.service.models.ForumElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

/**
 * Regroups information related to restore.
 */
public class RestoreInformation {
    /**
     * Null only when Builder.withErrors was never called. In that case getErrors and toString see
     * null.
     */
    private final List<String> errors;
    private final List<String> warnings;
    private final ForumElement<Integer> estimatedDowntime;
    private final ForumElement<Integer> estimatedRestoreDuration;
    private final ForumElement<String> lastRestore;
    private final ForumElement<String> lastSuccessfulRestore;
    private final ForumElement<Integer> progression;
    private final ForumElement<String> status;

    private RestoreInformation(Builder builder) {
        this.errors = builder.errors;
        this.warnings = builder.warnings;
        this.estimatedDowntime = builder.estimatedDowntime;
        this.estimatedRestoreDuration = builder.estimatedRestoreDuration;
        this.lastRestore = builder.lastRestore;
        this.lastSuccessfulRestore = builder.lastSuccessfulRestore;
        this.progression = builder.progression;
        this.status = builder.status;
    }

    /**
     * @return the errors
     */
    public List<String> getErrors() {
        // Read-only view of the copy made in the builder, or an empty list when none was set.
        return errors == null ? Collections.emptyList() : Collections.unmodifiableList(errors);
    }

    /**
     * @return the warnings
     */
    public List<String> getWarnings() {
        // Read-only view. Null when withWarnings was never called.
        return warnings == null ? null : Collections.unmodifiableList(warnings);
    }

    /**
     * @return the estimatedDowntime
     */
    public Optional<ForumElement<Integer>> getEstimatedDowntime() {
        return Optional.ofNullable(estimatedDowntime);
    }

    /**
     * @return the estimatedRestoreDuration
     */
    public Optional<ForumElement<Integer>> getEstimatedRestoreDuration() {
        return Optional.ofNullable(estimatedRestoreDuration);
    }

    /**
     * @return the lastRestore
     */
    public Optional<ForumElement<String>> getLastRestore() {
        return Optional.ofNullable(lastRestore);
    }

    /**
     * @return the lastSuccessfulRestore
     */
    public Optional<ForumElement<String>> getLastSuccessfulRestore() {
        return Optional.ofNullable(lastSuccessfulRestore);
    }

    /**
     * @return the progression
     */
    public Optional<ForumElement<Integer>> getProgression() {
        return Optional.ofNullable(progression);
    }

    /**
     * @return the status
     */
    public Optional<ForumElement<String>> getStatus() {
        return Optional.ofNullable(status);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", RestoreInformation.class.getSimpleName() + "[", "]")
                .add("errors=" + errors)
                .add("warnings=" + warnings)
                .add("estimatedDowntime=" + estimatedDowntime)
                .add("estimatedRestoreDuration=" + estimatedRestoreDuration)
                .add("lastRestore=" + lastRestore)
                .add("lastSuccessfulRestore=" + lastSuccessfulRestore)
                .add("progression=" + progression)
                .add("status=" + status)
                .toString();
    }

    /**
     * Class intended to build {@link RestoreInformation} instances.
     */
    public static final class Builder {
        private List<String> errors;
        private List<String> warnings;
        private ForumElement<Integer> estimatedDowntime;
        private ForumElement<Integer> estimatedRestoreDuration;
        private ForumElement<String> lastRestore;
        private ForumElement<String> lastSuccessfulRestore;
        private ForumElement<Integer> progression;
        private ForumElement<String> status;

        /**
         * @param val the errors to set
         * @return builder instance
         */
        public Builder withErrors(List<String> val) {
            // The value must not be null, because copying a null list throws NullPointerException.
            // This differs from BackupInformation, which turns null into an empty list.
            this.errors = new ArrayList<>(val);
            return this;
        }

        /**
         * @param val the warnings to set
         * @return builder instance
         */
        public Builder withWarnings(List<String> val) {
            // Same rule as withErrors: a null list throws, and any other list is copied.
            this.warnings = new ArrayList<>(val);
            return this;
        }

        /**
         * @param val the estimatedDowntime to set
         * @return builder instance
         */
        public Builder withEstimatedDowntime(ForumElement<Integer> val) {
            this.estimatedDowntime = val;
            return this;
        }

        /**
         * @param val the estimatedRestoreDuration to set
         * @return builder instance
         */
        public Builder withEstimatedRestoreDuration(ForumElement<Integer> val) {
            this.estimatedRestoreDuration = val;
            return this;
        }

        /**
         * @param val the lastRestore to set
         * @return builder instance
         */
        public Builder withLastRestore(ForumElement<String> val) {
            this.lastRestore = val;
            return this;
        }

        /**
         * @param val the lastSuccessfulRestore to set
         * @return builder instance
         */
        public Builder withLastSuccessfulRestore(ForumElement<String> val) {
            this.lastSuccessfulRestore = val;
            return this;
        }

        /**
         * @param val the progression to set
         * @return builder instance
         */
        public Builder withProgression(ForumElement<Integer> val) {
            this.progression = val;
            return this;
        }

        /**
         * @param val the status to set
         * @return builder instance
         */
        public Builder withStatus(ForumElement<String> val) {
            this.status = val;
            return this;
        }

        /**
         * @return a newly built {@link RestoreInformation} instance
         */
        public RestoreInformation build() {
            // Instances built from the same builder share its list copies. They cannot be changed
            // through the getters, which return read-only views.
            return new RestoreInformation(this);
        }
    }
}
