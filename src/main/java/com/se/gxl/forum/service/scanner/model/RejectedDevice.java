/*
 * Immutable pair of a device address and the reason it was rejected, set once in the constructor
 * and read through getters.
 */
package com.se.gxl.forum.service.scanner.model;

import java.util.StringJoiner;

public class RejectedDevice
{
    private final String deviceAddress;
    private final String rejectionReason;

    public RejectedDevice(String deviceAddress, String rejectionReason) {
        this.deviceAddress = deviceAddress;
        this.rejectionReason = rejectionReason;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    @Override
    public String toString() {
        // Both values are wrapped in single quotes, so a null value prints as 'null'.
        return new StringJoiner(", ", RejectedDevice.class.getSimpleName() + "[", "]")
                .add("deviceAddress='" + deviceAddress + "'")
                .add("rejectionReason='" + rejectionReason + "'")
                .toString();
    }
}
