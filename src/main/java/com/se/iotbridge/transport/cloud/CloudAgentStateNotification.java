/*
 * Event-bus payload telling whether the cloud agent is active.
 */
package com.se.iotbridge.transport.cloud;

public class CloudAgentStateNotification {

    boolean isActive;

    public CloudAgentStateNotification(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isActive() {
        return isActive;
    }
}
