/*
 * Mutable holder for a cloud connection's status, URL, diagnostics text and time server URL, with
 * public fields set directly and a toString that lists all four.
 */
package com.se.gxl.forum.service.networking.models;

import java.util.StringJoiner;

public class CloudConnectivityInformation {
    public String connectionStatus;
    public String connectionUrl;
    public String diagnostics;
    public String timeserverUrl;

    @Override
    public String toString() {
        // Each field is quoted, so null prints as 'null' and an empty string as ''.
        return new StringJoiner(", ", CloudConnectivityInformation.class.getSimpleName() + "[", "]")
                .add("connectionStatus='" + connectionStatus + "'")
                .add("connectionUrl='" + connectionUrl + "'")
                .add("diagnostics='" + diagnostics + "'")
                .add("timeserverUrl='" + timeserverUrl + "'")
                .toString();
    }
}
