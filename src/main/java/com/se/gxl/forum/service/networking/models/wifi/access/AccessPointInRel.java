/*
 * Holds the list of ids named hasInformation for an access point; toString prints the list through
 * its own toString, or null when unset.
 */
package com.se.gxl.forum.service.networking.models.wifi.access;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class AccessPointInRel {
    public List<ForumId> hasInformation;

    @Override
    public String toString() {
        return new StringJoiner(", ", AccessPointInRel.class.getSimpleName() + "[", "]")
                .add("hasInformation=" + hasInformation)
                .toString();
    }
}
