/*
 * Reports the state of a permit-join discovery: its status text, the ids of the devices found and
 * a device count.
 */
package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class ZigbeePermitJoinInformation {
    public String discoStatus;
    public List<ForumId> discoveredDeviceIdentifiers;
    /**
     * The count is stored apart from the list and is not derived from
     * discoveredDeviceIdentifiers.size(), so the two can differ, and either can be null.
     */
    public Integer nbDevices;

    @Override
    public String toString() {
        return String.format("ZigbeePermitJoinInformation [discoStatus=%s, discoveredDeviceIdentifiers=%s, nbDevices=%s]", discoStatus, discoveredDeviceIdentifiers, nbDevices);
    }
}
