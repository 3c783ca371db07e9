/*
 * Carries a permit-join discovery request: an action string, block and allow sets of device
 * addresses, and a boxed network-optimisation flag. toString renders them as one line.
 */
package com.se.gxl.forum.service.zigbee.models;

import java.math.BigInteger;
import java.util.Set;
import java.util.StringJoiner;

public class ZigbeePermitJoinDiscovery {
    public String action;
    /**
     * These are BigInteger sets, so each address appears at most once and values beyond long's
     * range still fit. The print order depends on which Set implementation is assigned.
     */
    public Set<BigInteger> blackList;
    public Set<BigInteger> whiteList;
    public Boolean networkOptimization;

    @Override
    public String toString() {
        return new StringJoiner(", ", ZigbeePermitJoinDiscovery.class.getSimpleName() + "[", "]")
                .add("action='" + action + "'")
                .add("blackList=" + blackList)
                .add("whiteList=" + whiteList)
                .add("networkOptimization=" + networkOptimization)
                .toString();
    }
}
