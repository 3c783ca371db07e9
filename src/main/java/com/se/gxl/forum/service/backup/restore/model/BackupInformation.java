package com.se.gxl.forum.service.backup.restore.model;

import com.se.gxl.forum.service.models.ForumElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Regroups information related to backup.
 */
public class BackupInformation {
    /**
     * Set only through Builder.withErrors. If that method is never called, this field stays null
     * and getErrors cannot wrap it.
     */
    private final List<String> errors;
    private final ForumElement<Integer> estimatedBackupDuration;
    private final ForumElement<String> lastBackup;
    private final ForumElement<String> lastSuccessfulBackup;
    private final ForumElement<Integer> progression;
    private final ForumElement<String> status;

    private BackupInformation(Builder builder) {
        this.errors = builder.errors;
        this.estimatedBackupDuration = builder.estimatedBackupDuration;
        this.lastBackup = builder.lastBackup;
        this.lastSuccessfulBackup = builder.lastSuccessfulBackup;
        this.progression = builder.progression;
        this.status = builder.status;
    }

    /**
     * @return the errors
     */
    public List<String> getErrors() {
        // Returns a read-only view. The list is the builder's own copy, so changes to the caller's
        // original list do not show here.
        return errors == null ? Collections.emptyList() : Collections.unmodifiableList(errors);
    }

    /**
     * @return the estimatedBackupDuration
     */
    public Optional<ForumElement<Integer>> getEstimatedBackupDuration() {
        return Optional.ofNullable(estimatedBackupDuration);
    }

    /**
     * @return the lastBackup
     */
    public Optional<ForumElement<String>> getLastBackup() {
        return Optional.ofNullable(lastBackup);
    }

    /**
     * @return the lastSuccessfulBackup
     */
    public Optional<ForumElement<String>> getLastSuccessfulBackup() {
        return Optional.ofNullable(lastSuccessfulBackup);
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

    /**
     * Class intended to build {@link BackupInformation} instances.
     */
    public static final class Builder {
        private List<String> errors;
        private ForumElement<Integer> estimatedBackupDuration;
        private ForumElement<String> lastBackup;
        private ForumElement<String> lastSuccessfulBackup;
        private ForumElement<Integer> progression;
        private ForumElement<String> status;

        /**
         * @param val the errors to set
         * @return builder instance
         */
        public Builder withErrors(List<String> val) {
            // A null list becomes an empty list, and any other list is copied so later changes by
            // the caller do not leak in.
            this.errors = val != null ? new ArrayList<>(val) : Collections.emptyList();
            return this;
        }

        /**
         * @param val the estimatedBackupDuration to set
         * @return builder instance
         */
        public Builder withEstimatedBackupDuration(ForumElement<Integer> val) {
            this.estimatedBackupDuration = val;
            return this;
        }

        /**
         * @param val the lastBackup to set
         * @return builder instance
         */
        public Builder withLastBackup(ForumElement<String> val) {
            this.lastBackup = val;
            return this;
        }

        /**
         * @param val the lastSuccessfulBackup to set
         * @return builder instance
         */
        public Builder withLastSuccessfulBackup(ForumElement<String> val) {
            this.lastSuccessfulBackup = val;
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
         * @return a newly built {@link BackupInformation} instance
         */
        public BackupInformation build() {
            // Each call creates a new instance from the builder's current values. The errors list
            // is shared with the builder and with any other instance built from it.
            return new BackupInformation(this);
        }
    }
}
