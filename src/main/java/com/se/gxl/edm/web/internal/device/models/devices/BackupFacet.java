/*
 * Holds a device's backup createdAt and restoredAt strings, immutable after construction and
 * exposed to Jackson through the annotated getters.
 */
package com.se.gxl.edm.web.internal.device.models.devices;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.StringJoiner;

public class BackupFacet {
    private final String createdAt;
    private final String restoredAt;

    public BackupFacet(String createdAt, String restoredAt) {
        // Blank or whitespace-only input is stored as null, so "  " and null serialize alike;
        // non-blank values are kept untrimmed.
        this.createdAt = (createdAt == null || createdAt.trim().isEmpty()) ? null : createdAt;
        this.restoredAt = (restoredAt == null || restoredAt.trim().isEmpty()) ? null : restoredAt;
    }

    @JsonGetter
    public String getCreatedAt() {
        return createdAt;
    }

    @JsonGetter
    public String getRestoredAt() {
        return restoredAt;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", BackupFacet.class.getSimpleName() + "[", "]")
                .add("createdAt='" + createdAt + "'")
                .add("restoredAt='" + restoredAt + "'")
                .toString();
    }
}
