/*
 * Wraps network information as an id and a name plus two nested objects, inRelation and elements.
 * toString embeds their own string forms.
 */
package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

public class ZigbeeNetworkInformation {
    public ForumId id;
    public ZigbeeNetworkInformationInRelation inRelation;
    public ZigbeeNetworkInformationElements elements;
    public String name;

    @Override
    public String toString() {
        // Concatenating inRelation and elements calls their toString, so the output nests e.g.
        // ZigbeeNetworkInformationElements[channel=..., ...], and a null member prints as null.
        return new StringJoiner(", ", ZigbeeNetworkInformation.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("inRelation=" + inRelation)
                .add("elements=" + elements)
                .add("name='" + name + "'")
                .toString();
    }
}
