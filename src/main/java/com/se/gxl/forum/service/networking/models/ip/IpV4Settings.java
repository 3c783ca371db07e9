package com.se.gxl.forum.service.networking.models.ip;

/**
 * IPv4 address and netmask of one interface with the mode by which they were assigned; any of them
 * may be null.
 */
public class IpV4Settings {
    /**
     * Plain text; nothing here checks the address or netmask format.
     */
    public String address;
    public String netmask;
    public String assignmentMode;
}
