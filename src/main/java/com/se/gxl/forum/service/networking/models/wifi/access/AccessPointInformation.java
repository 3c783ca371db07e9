package com.se.gxl.forum.service.networking.models.wifi.access;

import com.se.gxl.forum.service.models.ForumId;

/**
 * The access-point information object: its id, name, in-relations and element values.
 */
public class AccessPointInformation {
    /**
     * All fields are public and mutable, and each stays null until filled.
     */
    public ForumId id;
    public String name;
    public AccessPointInRel inRel;
    public AccessPointInformationElements elements;
}
