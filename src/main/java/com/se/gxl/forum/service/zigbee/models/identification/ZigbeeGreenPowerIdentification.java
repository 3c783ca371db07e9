/*
 * Holds an identification made of two strings, a PAN id and a source id, printed by toString.
 */
package com.se.gxl.forum.service.zigbee.models.identification;

public class ZigbeeGreenPowerIdentification {
    public String panId;
    public String sourceId;

    @Override
    public String toString() {
        return String.format("ZigbeeGreenPowerIdentification [panId=%s, sourceId=%s]", panId, sourceId);
    }
}
