/*
 * Tracks one wifi scan for a given networking id: whether it is running, its completion, its
 * discovery timeout and the networks it found. The constructor fixes the id and initialises every
 * other field. A fresh instance is therefore a non-running scan at 0 completion and 0 timeout,
 * with an empty list stamped with the current time.
 */
package com.se.gxl.edm.web.internal.networking.models.wifi;

import com.se.gxl.forum.service.models.ForumId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiScannerSettings {
    public final ForumId networkingId;
    public Integer timeToLive = 5;
    public Date createdAt;
    public boolean isRunning;
    public Integer completion;
    public Integer discoveryTimeout;
    public List<DiscoveredNetworkSettings> discoveredNetworks;

    /**
     * createdAt takes the construction time, so it marks when this object was made rather than
     * when any later scan starts.
     */
    public WifiScannerSettings(ForumId id) {
        this.networkingId = id;
        this.createdAt = new Date();
        this.isRunning = false;
        this.completion = 0;
        this.discoveryTimeout = 0;
        // Starts as an empty mutable ArrayList, so callers can add results without a null check
        // unless they replace the list.
        this.discoveredNetworks = new ArrayList<>();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WifiScanResultEdm{");
        sb.append("networkingId=").append(networkingId);
        sb.append(", createdAt=").append(createdAt);
        sb.append(", isRunning=").append(isRunning);
        sb.append(", completion=").append(completion);
        sb.append(", discoveryTimeout=").append(discoveryTimeout);
        sb.append(", discoveredNetworks=").append(discoveredNetworks);
        sb.append('}');
        return sb.toString();
    }
}
