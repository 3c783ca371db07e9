/*
 * Holds four address fields, all as strings, unlike the numeric types used by
 * ZigbeeCoordinatorIdentification.
 */
package com.se.gxl.forum.service.zigbee.models.identification;

public class ZigbeeProIdentification {
    public String extendedPanId;
    public String ieeeAddress;
    public String ntwkAddress;
    public String panId;

    @Override
    public String toString() {
        // The values print exactly as stored, with no number formatting, and null fields show as
        // "null".
        return String.format("ZigbeeProIdentification [extendedPanId=%s, ieeeAddress=%s, ntwkAddress=%s, panId=%s]", extendedPanId, ieeeAddress, ntwkAddress, panId);
    }
}
