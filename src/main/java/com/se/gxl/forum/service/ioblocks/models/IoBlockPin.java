/*
 * Describes one IO block pin and the ids it relates to. The pin it applies to, its parent pin and
 * its link are single ids, while its information and settings are lists. It also holds the pin's
 * name and type as plain strings.
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

public class IoBlockPin {

    public ForumId id;

    public String functionName;

    public ForumId appliesTo;

    public List<ForumId> hasInformation;

    public ForumId hasPin;

    public List<ForumId> hasSettings;

    /**
     * A single id here, while IoBlockConnection keeps a list under the same name.
     */
    public ForumId isLinkedTo;

    public String pinName;

    public String pinType;

    @Override
    public String toString() {
        return String.format(
            "IoBlockPin [appliesTo=%s, hasInformation=%s, hasPin=%s, hasSettings=%s, id=%s, isLinkedTo=%s, name=%s, pinName=%s, pinType=%s]",
            appliesTo, hasInformation, hasPin, hasSettings, id, isLinkedTo, functionName, pinName, pinType
        );
    }

}
