/*
 * Holds an identification made of two strings, a PAN id and an IEEE address.
 */
package com.se.gxl.forum.service.zigbee.models.identification;

public class ZigbeeAdvancedGreenPowerIdentification {
    public String panId;
    public String ieeeAddress;

    @Override
    public String toString() {
        // ieeeAddress is printed before panId, the reverse of the declaration order.
        return String.format("ZigbeeAdvancedGreenPowerIdentification [ieeeAddress=%s, panId=%s]", ieeeAddress, panId);
    }
}
