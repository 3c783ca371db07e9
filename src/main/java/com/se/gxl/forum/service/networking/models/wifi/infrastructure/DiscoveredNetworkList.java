/*
 * Holds a forum id and the discovered-network elements as public mutable fields; toString prints
 * both as DiscoveredNetworkList[id=..., elements=...], with null for unset fields.
 */
package com.se.gxl.forum.service.networking.models.wifi.infrastructure;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

public class DiscoveredNetworkList {

    public ForumId id;
    public DiscoveredNetworkListElements elements;

    @Override
    public String toString() {
        return new StringJoiner(", ", DiscoveredNetworkList.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("elements=" + elements)
                .toString();
    }
}
