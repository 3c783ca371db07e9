/*
 * Four alarm states, each carrying a capitalized display label in its status field.
 */
package com.se.gxl.edm.web.internal.alarms.models;

public enum EdmAlarmStatus {

    SHELVED("Shelved"),
    CONFIRMED("Confirmed"),
    ACKNOWLEDGED("Acknowledged"),
    ACTIVE("Active");

    public final String status;

    EdmAlarmStatus(String status) {
        this.status = status;
    }
}
