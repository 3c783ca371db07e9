package com.se.gxl.backup.web.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * A Backup status is a view containing information about the backup process.
 * Its inner objects are only populated at creation time.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Getter
public class BackupStatus {

    private final String id;

    /**
     * The JSON value comes from getTimeToLive; Jackson does not serialize static fields.
     */
    @JsonProperty("_timeToLive")
    private static final Integer TIME_TO_LIVE = 5;

    private final String createdAt;

    private final boolean isRunning;

    private final int completion;

    private final BackupStatusError backupStatusError;

    private Links links;

    /**
     * Constructor for the object containing the status of a Backup.
     *
     * @param id         id of this object.
     * @param createdAt  creation date of the object.
     * @param isRunning  indicates if the backup process is currently running.
     * @param completion shows the % of the completion of the Backup process.
     * @param message    message related to the current process.
     * @param errors     if the process is complete "ok" then {@link BackupStatusError#errors} should be empty.
     *                   Else, this indicates what problem was encountered.
     * @param snapshotId ID of the snapshot created by this Backup.
     */
    private BackupStatus(final String id,
                         final String createdAt,
                         final boolean isRunning,
                         final int completion,
                         final String message,
                         final List<String> errors,
                         final String snapshotId) {
        this.id = id;
        this.createdAt = createdAt;
        this.isRunning = isRunning;
        this.completion = completion;
        // A builder used without withErrors passes null here, which fails inside
        // BackupStatusError, so every caller has to set an error list, even an empty one.
        this.backupStatusError = new BackupStatusError(message, errors);
        // With no snapshot id, links stays null and NON_EMPTY leaves "_links" out of the JSON.
        this.links = snapshotId != null ? new Links(snapshotId) : null;
    }

    @JsonGetter("_id")
    public String getId() {
        return id;
    }

    @JsonGetter("_timeToLive")
    public Integer getTimeToLive() {
        return TIME_TO_LIVE;
    }

    @JsonGetter("isRunning")
    public boolean isRunning() {
        return isRunning;
    }

    @JsonGetter("error")
    public BackupStatusError getBackupStatusError() {
        return backupStatusError;
    }

    @JsonGetter("_links")
    private Links getLinks() {
        return links;
    }

    /**
     * This replaces any links set at construction; a null id still yields a Links object, and
     * NON_EMPTY then drops its empty "_id".
     */
    public void setSnapshotId(final String snapshotId) {
        this.links = new Links(snapshotId);
    }

    @Getter
    private static class BackupStatusError {
        private final String code;
        private final String message;
        private final List<String> errors;

        public BackupStatusError(final String message, final List<String> errors) {
            // errors must be non-null, or this throws NullPointerException; the message is kept
            // only when errors is non-empty, otherwise it becomes "No error".
            this.message = message != null && !errors.isEmpty() ? message : "No error";
            // An empty error list gives code "OK" and any entry gives "NOK", so the code depends
            // only on the list and never on the message.
            this.code = errors.isEmpty() ? "OK" : "NOK";
            // The copy keeps later changes to the caller's list out of this status.
            this.errors = new ArrayList<>(errors);
        }
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private static class Links {
        private final CreatedSnapshot createdSnapshot;

        private Links(final String snapshotId) {
            this.createdSnapshot = new CreatedSnapshot(snapshotId);
        }

        @JsonGetter
        private CreatedSnapshot getCreatedSnapshot() {
            return createdSnapshot;
        }

        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        private static class CreatedSnapshot {
            private final String id;

            public CreatedSnapshot(final String id) {
                this.id = id;
            }

            @JsonGetter("_id")
            private String getID() {
                return id;
            }
        }
    }

    /**
     * Fields left unset keep Java defaults: null strings and list, false, and 0 completion.
     */
    public static class BackupStatusBuilder {
        private String id;
        private String createdAt;
        private boolean isRunning;
        private int completion;
        private String message;
        private List<String> errors;
        private String snapshotId;

        public BackupStatusBuilder withId(final String id) {
            this.id = id;
            return this;
        }

        public BackupStatusBuilder withCreatedAt(final String createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public BackupStatusBuilder withIsRunning(final boolean isRunning) {
            this.isRunning = isRunning;
            return this;
        }

        public BackupStatusBuilder withCompletion(final int completion) {
            this.completion = completion;
            return this;
        }

        public BackupStatusBuilder withMessage(final String message) {
            this.message = message;
            return this;
        }

        public BackupStatusBuilder withErrors(final List<String> errors) {
            this.errors = errors;
            return this;
        }

        public BackupStatusBuilder withSnapshotId(final String snapshotId) {
            this.snapshotId = snapshotId;
            return this;
        }

        public BackupStatus createBackupStatus() {
            return new BackupStatus(id,
                    createdAt,
                    isRunning,
                    completion,
                    message,
                    errors,
                    snapshotId);
        }
    }
}
