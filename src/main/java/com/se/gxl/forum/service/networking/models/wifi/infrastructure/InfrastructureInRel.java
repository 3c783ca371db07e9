/*
 * Holds, in a public mutable field, the list of forum ids tied to this infrastructure by a
 * hasInformation link; toString prints that list.
 */
package com.se.gxl.forum.service.networking.models.wifi.infrastructure;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class InfrastructureInRel
{
    public List<ForumId> hasInformation;

    @Override
    public String toString() {
        return new StringJoiner(", ", InfrastructureInRel.class.getSimpleName() + "[", "]")
                .add("hasInformation=" + hasInformation)
                .toString();
    }
}
