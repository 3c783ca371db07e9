package com.se.gxl.forum.service.networking.models.wifi.infrastructure;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

/**
 * A Wi-Fi infrastructure information or settings object. A settings read or write fills only
 * elements, leaving id and inRel null.
 */
public class Infrastructure {
    public ForumId id;
    public InfrastructureInRel inRel;
    public InfrastructureElements elements;

    @Override
    public String toString() {
        // After a settings read, id and inRel print as null and only elements carries content.
        return new StringJoiner(", ", Infrastructure.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("inRel=" + inRel)
                .add("elements=" + elements)
                .toString();
    }
}
