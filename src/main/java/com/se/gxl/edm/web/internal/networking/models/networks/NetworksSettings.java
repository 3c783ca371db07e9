/*
 * Records which kinds of network settings are present for a network. The network is identified by
 * a final id set in the only constructor, while the flags and timeToLive stay public and mutable.
 */
package com.se.gxl.edm.web.internal.networking.models.networks;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

public class NetworksSettings {
    public final ForumId networkId;
    /**
     * Starts at 0, unlike the 5 used by the other settings models. Primitive, so it can never be
     * null.
     */
    public int timeToLive = 0;
    /**
     * Each flag is primitive and false on a new instance until set.
     */
    public boolean hasEthernet;
    public boolean hasProxy;
    public boolean hasIp;
    public boolean hasWifi;
    public boolean hasEtp;

    public NetworksSettings(ForumId networkId) {
        this.networkId = networkId;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", NetworksSettings.class.getSimpleName() + "[", "]")
                .add("networkId=" + networkId)
                .add("timeToLive=" + timeToLive)
                .add("hasEthernet=" + hasEthernet)
                .add("hasProxy=" + hasProxy)
                .add("hasIp=" + hasIp)
                .add("hasWifi=" + hasWifi)
                .add("hasEtp=" + hasEtp)
                .toString();
    }
}
