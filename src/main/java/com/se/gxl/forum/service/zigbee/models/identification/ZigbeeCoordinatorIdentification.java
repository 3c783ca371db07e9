/*
 * Identifies a coordinator by id and name plus numeric address fields: BigInteger for the wide
 * ones and Integer for the network address and PAN id.
 */
package com.se.gxl.forum.service.zigbee.models.identification;

import com.se.gxl.forum.service.models.ForumId;

import java.math.BigInteger;

public class ZigbeeCoordinatorIdentification {
    public ForumId id;
    public BigInteger extendedPanId;
    public BigInteger ieeeAddress;
    public Integer ntwkAddress;
    public Integer panId;
    public String name;

    @Override
    public String toString() {
        // toString leaves out id and name and prints only the four address fields, with BigInteger
        // and Integer shown in decimal.
        return String.format("ZigbeeCoordinatorIdentification [extendedPanId=%s, ieeeAddress=%s, ntwkAddress=%s, panId=%s]", extendedPanId, ieeeAddress, ntwkAddress, panId);
    }
}
