/*
 * Event-bus payload telling whether the cloud agent is connected.
 */
package com.se.iotbridge.transport.cloud;

public class CloudAgentConnectivityNotification {

    boolean isConnected;

    public CloudAgentConnectivityNotification(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
