/*
 * Maps the name attribute of a Zigbee function to a port type string; both node builders in this
 * package call it when setting the port type.
 */
package com.se.gxl.edm.web.internal.node.subservices.zigbee;

import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;

public interface ZigbeeCommunicationNodeService extends InternalNodeHandler {

    public static String getEdmTypeByFunctionName(String type) {
        // A null name throws NullPointerException here, as Java does for any switch on a null
        // string.
        switch (type) {
            case "ZigBee.CoordinatorDevice.Function":
            case "ZigBee.ProDevice.Function":
                return "ZIGBEE_PRO";

            case "ZigBee.AdvancedGreenPowerDevice.Function":
            case "ZigBee.GreenPowerDevice.Function":
                return "ZIGBEE_GREEN_POWER";
            // Any unmapped name leaves the caller's port type null.
            default:
                return null;
        }
    }
}
