package com.se.iotbridge.historization.storage;

import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps information about the migration of groups
 */
public class GroupMigrationInformation {

    /**
     * One promise per group, shared by every caller that queued measurements for it.
     */
    private final Promise<Void> promise;
    private final String destinationGroupId;
    private final List<String> measurementIds;

    public GroupMigrationInformation(String destinationGroupId) {
        this.destinationGroupId = destinationGroupId;
        this.measurementIds = new ArrayList<>();
        this.promise = Promise.promise();
    }

    /**
     * Completes or fail after a successfully or unsuccessfully migration.
     * @return promise that completes or fails after resolving a destination group.
     */
    public Promise<Void> getPromise() {
        return promise;
    }

    public String getDestinationGroupId() {
        return destinationGroupId;
    }

    /**
     * @return all measurements available for migration.
     */
    public List<String> getMeasurementIds() {
        // Returns a copy, so later additions do not change a list already handed to a migration.
        return new ArrayList<>(measurementIds);
    }

    /**
     * Adds more measurements to be migrated.
     *
     * @param measurementIds collection of databases to be migrated.
     */
    public void addMeasurementIds(List<String> measurementIds) {
        // Duplicates are not filtered; the same id added twice appears twice.
        this.measurementIds.addAll(measurementIds);
    }
}
