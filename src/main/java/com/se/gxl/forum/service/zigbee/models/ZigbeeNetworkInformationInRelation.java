package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

/**
 * In-relation of the network information: id is the first "has_information" source, or null.
 */
public class ZigbeeNetworkInformationInRelation {
    public ForumId id;

    @Override
    public String toString() {
        // With no "has_information" source the text reads "id=null".
        return new StringJoiner(", ", ZigbeeNetworkInformationInRelation.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .toString();
    }
}
