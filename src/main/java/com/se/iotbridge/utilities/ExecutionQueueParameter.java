/*
 * Carries an action and a device id together as one immutable value.
 */
package com.se.iotbridge.utilities;

public class ExecutionQueueParameter {
    private final Action action;
    private final String deviceId;

    public ExecutionQueueParameter(Action action, String deviceId) {
        this.action = action;
        this.deviceId = deviceId;
    }

    public Action getAction() {
        return action;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // ExecutionQueueManager keys pending work by this text, so two "ADD-dev1" parameters share
        // one entry while "REMOVE-dev1" queues separately.
        return this.action + "-" + this.deviceId;
    }

    public enum Action {
        ADD,
        REMOVE
    }
}
